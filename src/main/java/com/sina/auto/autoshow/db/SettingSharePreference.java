/*
 * Keeps data-usage counters, a limit and a limit date in the private "ServerSetting" file, and a
 * shown flag in the "MESSAGE" file, with both handles cached in static fields. Every getter calls
 * intSharedPreferences first, and the GPRS and WIFI update methods call it through their getters.
 * The reset methods, updateLIMIT, updateLIMITDATE and setHasShow use the cached handles directly,
 * so an initializing call must run before them.
 */
package com.sina.auto.autoshow.db;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSharePreference {
    private static final String SERVER_SETTING = "ServerSetting";
    private static final String MESSAGE_SETTING = "MESSAGE";
    private static final String GPRS = "gprs";
    private static final String WIFI = "wifi";
    private static final String LIMIT = "limit";
    private static final String LIMITDATE = "limitdate";
    private static final String SHOW = "show";
    private static SharedPreferences prefs = null;
    private static SharedPreferences message = null;
    
    /**
     * Opens both files only while prefs is null, so the Context from the first call supplies the
     * handles for all later calls, whatever Context those calls pass.
     */
    private static void intSharedPreferences(Context context){
    	if (prefs == null){
    		prefs = context.getSharedPreferences(SERVER_SETTING, Context.MODE_PRIVATE);
    		message = context.getSharedPreferences(MESSAGE_SETTING, Context.MODE_PRIVATE);
    	}
    }
    
    public static long getGPRS(Context context){
    	SettingSharePreference.intSharedPreferences(context);
    	return prefs.getLong(GPRS, 0);
    }
    public static long getWIFI(Context context){
    	SettingSharePreference.intSharedPreferences(context);
    	return prefs.getLong(WIFI, 0);
    }
    public static long getLIMIT(Context context){
    	SettingSharePreference.intSharedPreferences(context);
    	return prefs.getLong(LIMIT, 0);
    }
    public static int getLIMITDATE(Context context){
    	SettingSharePreference.intSharedPreferences(context);
    	return prefs.getInt(LIMITDATE, 0);
    }
    
    public static void updateGPRS(Context context, long gprsbytes){
    	// Accumulates rather than overwrites: with 1000 stored, a gprsbytes of 500 commits 1500.
    	// resetGPRS is the way to store an absolute value such as 0.
    	long temp = SettingSharePreference.getGPRS(context);
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putLong(GPRS, temp + gprsbytes);
    	ed.commit();
    }
    public static void resetGPRS(Context context, long gprsbytes){
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putLong(GPRS, gprsbytes);
    	ed.commit();
    }
    public static void updateWIFI(Context context, long wifebytes){
    	long temp = SettingSharePreference.getWIFI(context);
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putLong(WIFI, temp + wifebytes);
    	ed.commit();
    }
    public static void resetWIFI(Context context, long wifebytes){
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putLong(WIFI, wifebytes);
    	ed.commit();
    }
    public static void updateLIMIT(Context context, long limit){
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putLong(LIMIT, limit);
    	ed.commit();
    }
    /**
     * LIMITDATE is stored as an int, unlike the long counters and limit, so it has to be read back
     * with getLIMITDATE.
     */
    public static void updateLIMITDATE(Context context, int limitdate){
    	SharedPreferences.Editor ed = prefs.edit();
    	ed.putInt(LIMITDATE, limitdate);
    	ed.commit();
    }
    
    public static void setHasShow(Context context, boolean yes){
    	SharedPreferences.Editor ed = message.edit();
    	ed.putBoolean(SHOW, yes);
    	ed.commit();
    }
    public static boolean getHasShow(Context context){
    	SettingSharePreference.intSharedPreferences(context);
    	return message.getBoolean(SHOW, false);
    }
}
