/*
 * Writes info and warning logs under one shared tag, prefixed with the caller's tag and the level.
 */
package com.sina.auto.autoshow.utils;

import android.util.Log;

public class AutoShowLog {

	private final static String TAG="AutoShow";
	
	public static void i(String TAGs,String str){
		Log.i(TAG, TAGs+" | Info | "+str);
	}
	
	public static void w(String TAGs,String str){
		Log.w(TAG, TAGs+" | WARN | "+str);
	}
	
}
