/*
 * Keeps one boolean under "isUse" in the private "version_info" file, which is the same file
 * VersionSharePreference writes its update fields to. readUseInfo returns true until saveUseInfo
 * has stored a value, so a fresh install reads true.
 */
package com.sina.auto.autoshow.db;

import android.content.Context;
import android.content.SharedPreferences;

public class FirstUsePreference {
    private final static String FIRSTUSE_INFO = "version_info";
    private final static String USE = "isUse";

    public static void saveUseInfo(Context context, boolean isUse) {
        SharedPreferences sp = context.getSharedPreferences(FIRSTUSE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(USE, isUse);
        editor.commit();
    }

    public static boolean readUseInfo(Context context) {
    	SharedPreferences sp = context.getSharedPreferences(FIRSTUSE_INFO, Context.MODE_PRIVATE);
    	boolean isUse = sp.getBoolean(USE, true);
        return isUse;
    }

}
