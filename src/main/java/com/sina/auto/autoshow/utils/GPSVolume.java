/*
 * Declares a nested callback interface whose single method sends an inform message.
 */
package com.sina.auto.autoshow.utils;

public interface GPSVolume {
	public static interface ThreeGVolumeListner{
		public void sendInformMessageDeal();
	}	
}
