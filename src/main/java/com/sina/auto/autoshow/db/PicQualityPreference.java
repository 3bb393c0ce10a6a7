/*
 * Stores an integer picture-quality setting under "type" in the private "picture_quality" file and
 * maps it to a string resource id for display. readPictureQuality defaults to 0, which
 * getQualityType maps to the HD label.
 */
package com.sina.auto.autoshow.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.auto.autoshow.R;

public class PicQualityPreference {

    static final String PICTURE_QUALITY = "picture_quality";

    public static void savePictureQuality(Context context, int quality_setting) {
        SharedPreferences sp = context.getSharedPreferences(PICTURE_QUALITY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("type", quality_setting);
        editor.commit();
    }

    public static int readPictureQuality(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PICTURE_QUALITY, Context.MODE_PRIVATE);
        int quality_setting = sp.getInt("type", 0);
        return quality_setting;
    }

    public static int getQualityType(int quality_setting) {
        // Any value other than 0 or 2 keeps the general label, for example 1 or an unexpected 5.
        int id = R.string.general_type;
        switch (quality_setting) {
        case 0:
            id = R.string.HD_type;
            break;
        case 2:
            id = R.string.low_type;
            break;
        }
        return id;
    }
}
