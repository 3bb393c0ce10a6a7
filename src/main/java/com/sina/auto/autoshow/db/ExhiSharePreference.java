/*
 * Stores and reads one gid string in the private "exhiInfo" preference file. saveGId commits
 * synchronously, and getGid returns "" when nothing has been saved, so callers should test for
 * empty rather than null.
 */
package com.sina.auto.autoshow.db;

import android.content.Context;
import android.content.SharedPreferences;

public class ExhiSharePreference {

    static final String EXHI_INFO = "exhiInfo";

    public static void saveGId(Context context, String gid) {
        SharedPreferences sp = context.getSharedPreferences(EXHI_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("gid", gid);
        editor.commit();
    }

    public static String getGid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(EXHI_INFO, Context.MODE_PRIVATE);
        String gid = sp.getString("gid", "");
        return gid;
    }

}
