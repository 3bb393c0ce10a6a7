/*
 * On each date-change broadcast, checks whether today is the monthly reset day stored in
 * SettingSharePreference, and if so zeroes the stored GPRS and WIFI counters and clears the shown
 * flag.
 */
package com.sina.auto.autoshow.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.auto.autoshow.db.SettingSharePreference;
import com.sina.auto.autoshow.utils.AutoShowLog;

import java.util.Calendar;

public class DateChangeReceiver extends BroadcastReceiver {
	private final static String TAG = "DateChangeReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		AutoShowLog.i(TAG, "#############Action:" + action);
		if(Intent.ACTION_DATE_CHANGED.equals(action)){
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			int maxDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			int curDate = calendar.get(Calendar.DAY_OF_MONTH);
			int limitDate = SettingSharePreference.getLIMITDATE(context);
			boolean reset = false;
			// A reset day past the month's end falls back to the last day: a limit of 31 in a
			// 30-day month resets on the 30th. Otherwise a limit of 15 resets only on the 15th.
			if(limitDate > maxDate){
				//28,29,30
				if(curDate == maxDate){
					reset = true;
				}
			}else if(curDate == limitDate){
				reset = true;
			}
			if(reset){
				SettingSharePreference.resetGPRS(context, 0L);
				SettingSharePreference.resetWIFI(context, 0L);
				SettingSharePreference.setHasShow(context, false);
			}
		}
	}

	
}
