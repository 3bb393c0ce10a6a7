/*
 * Saves the three strings of an UpdateInfo (update, url and txt) in the private "version_info"
 * file and rebuilds an UpdateInfo from them. That file also holds the isUse flag of
 * FirstUsePreference. A non-empty update value marks stored info. clearUpdateInfo blanks the three
 * keys rather than removing them, so the isUse entry stays untouched.
 */
package com.sina.auto.autoshow.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.auto.autoshow.model.UpdateInfo;

public class VersionSharePreference {
    private final static String UPDATE_INFO = "version_info";
    private final static String UPDATE = "update";
    private final static String URL = "url";
    private final static String TXT = "txt";

    public static void saveUpdateInfo(Context context, UpdateInfo updateInfo) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // updateInfo must be non-null, and all three values go into a single commit.
        editor.putString(UPDATE, updateInfo.getUpdate());
        editor.putString(URL, updateInfo.getUrl());
        editor.putString(TXT, updateInfo.getTxt());
        editor.commit();
    }

    public static UpdateInfo readUpdateInfo(Context context) {
        UpdateInfo info = null;
        SharedPreferences sp = context.getSharedPreferences(UPDATE_INFO, Context.MODE_PRIVATE);
        String update = sp.getString(UPDATE, "");
        String url = sp.getString(URL, "");
        String txt = sp.getString(TXT, "");
        // Returns null when update is "", whether nothing was saved or the info was cleared, even
        // if url or txt still hold text.
        if (!"".equals(update)) {
            info = new UpdateInfo();
            info.setUpdate(update);
            info.setUrl(url);
            info.setTxt(txt);
        }
        return info;
    }

    public static void clearUpdateInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(UPDATE, "");
        editor.putString(URL, "");
        editor.putString(TXT, "");
        editor.commit();
    }

}
