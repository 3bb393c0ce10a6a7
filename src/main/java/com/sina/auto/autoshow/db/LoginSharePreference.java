/*
 * Persists the uid and account of a user in the private "userInfo" file and rebuilds a UserInfo
 * from them. A non-empty uid is what marks a stored login.
 */
package com.sina.auto.autoshow.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.auto.autoshow.model.UserInfo;

public class LoginSharePreference {
    
    static final String USER_INFO = "userInfo";

    /**
     * userInfo must be non-null. Account and uid are written in one commit; the password is not
     * kept, since the uid alone signs the user in.
     */
    public static void saveLoginInfo(Context context, UserInfo userInfo) {
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("account", userInfo.getAccount());
        editor.remove("password");
        editor.putString("uid", userInfo.getUid());
        editor.commit();
    }

    public static UserInfo readLoginInfo(Context context) {
        UserInfo info = null;
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        String uid = sp.getString("uid", "");
        String account = sp.getString("account", "");
        String password = sp.getString("password", "");
        // An empty uid, as before any save or after clearLoginInfo, yields null instead of a
        // UserInfo. After saveLoginInfo the password read here is always "", because that method
        // removes the key.
        if (!"".equals(uid)) {
            info = new UserInfo();
            info.setUid(uid);
            info.setAccount(account);
            info.setPassword(password);
        }
        return info;
    }
    
    public static void clearLoginInfo(Context context) {
        SharedPreferences sp = context.getSharedPreferences(USER_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Keys are blanked rather than removed, and writing "" for uid is enough to make
        // readLoginInfo return null.
        editor.putString("uid", "");
        editor.putString("account", "");
        editor.putString("password", "");
        editor.commit();
    }

}
