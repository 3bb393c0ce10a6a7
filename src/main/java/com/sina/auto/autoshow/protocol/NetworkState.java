/*
 * Maps the device's active network to one of the COMMU_ codes below. Wi-Fi gives COMMU_WIFI, and
 * mobile data is told apart by its APN name taken from the network's extra info. Any other case
 * gives COMMU_NULL, including no active network or a network type other than Wi-Fi or mobile.
 */
package com.sina.auto.autoshow.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkState {

	
	final static  String TAG = "NetworkState";
	
	final static public int  COMMU_NULL = 0;
	final static public int  COMMU_SERVER_FAIL = 1;
	final static public int  COMMU_WIFI = 2;
	final static public int  COMMU_NET = 3;
	final static public int  COMMU_CMWAP = 4;
	final static public int  COMMU_UNIWAP = 5;
	final static public int  COMMU_CTWAP = 6;
	
	
	
	/**
	 * The only values this method returns are COMMU_NULL, COMMU_WIFI, COMMU_NET, COMMU_CMWAP,
	 * COMMU_UNIWAP and COMMU_CTWAP.
	 */
	static public int searchCommuType(Context context) {
		
		int commuType = COMMU_NULL;
		
		ConnectivityManager connManager =  (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeInfo = connManager.getActiveNetworkInfo();	
		if (activeInfo != null) {
			int type = activeInfo.getType();			
			if(type == ConnectivityManager.TYPE_WIFI) {
				commuType = COMMU_WIFI;
			}
			else if(type == ConnectivityManager.TYPE_MOBILE)
			{
				String extraInfo = activeInfo.getExtraInfo();
				// A mobile network with no APN name returns COMMU_NULL early.
				if(extraInfo == null || "".equals(extraInfo)) {
					return commuType;
				}
				else {
					// Lowercasing lets "CMWAP" match "cmwap". Any other non-empty name, such as
					// "3gnet", falls through to COMMU_NET.
					extraInfo = extraInfo.toLowerCase();
					if(extraInfo.equals("cmwap")) {
						commuType = COMMU_CMWAP;
					}
					else if(extraInfo.equals("uniwap")) {
						commuType = COMMU_UNIWAP;
					}
					else if(extraInfo.equals("ctwap")) {
						commuType = COMMU_CTWAP;
					}
					else if(extraInfo.equals("cmnet") || extraInfo.equals("uninet")
							|| extraInfo.equals("ctnet")) {
						commuType = COMMU_NET;
					}
					else {
						commuType = COMMU_NET;
					}
				}
			}
			
		}
		

		return commuType;
		
	}
	
	/**
	 * Receives error states from requests; HttpRequestPost sends STATE_CONNECT_ERROR and
	 * STATE_EXECUTE_ERROR.
	 */
	public interface NetworkStateListener {
		final static public int STATE_EXECUTE_ERROR = 1;
		final static public int STATE_READ_INPUTSTREAM_ERROR = 2;
		final static public int STATE_CONNECT_ERROR = 3;
		public void stateChange(int state);
	}
}
