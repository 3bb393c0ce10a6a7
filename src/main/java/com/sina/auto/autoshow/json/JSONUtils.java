package com.sina.auto.autoshow.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

    // Missing or mistyped values fall back to the default.

    /**
     * Each JSON null value becomes "", so the lookups below read it as an empty string; the four
     * letters inside a string stay. For example, {"a":null,"b":"nullify"} gives {"a":"","b":"nullify"}.
     */
    public static String replaceNullValues(String json) {
        return json.replaceAll("([:,\\[]\\s*)null(?=\\s*[,}\\]])", "$1\"\"");
    }

    public static String getString(JSONObject json, String name) {
        // json must not be null. Only JSONException is caught, so a null object throws
        // NullPointerException.
        String content = null;
        try {
            // getString turns numbers and booleans into text, so 5 becomes "5". Only an absent key
            // yields null.
            content = json.getString(name);
        } catch (JSONException e) {
        }
        return content;
    }

    public static int getInt(JSONObject json, String name) {
        int content = 0;
        try {
            // Numeric strings are accepted and fractions are truncated. For example, "12" gives 12
            // and 2.7 gives 2.
            content = json.getInt(name);
        } catch (JSONException e) {
        }
        return content;
    }

    public static boolean getBoolean(JSONObject json, String name) {
        boolean content = false;
        try {
            content = json.getBoolean(name);
        } catch (JSONException e) {
        }
        return content;
    }

    public static JSONArray getJSONArray(JSONObject json, String name) {
        JSONArray content = null;
        try {
            content = json.getJSONArray(name);
        } catch (JSONException e) {
        }
        return content;
    }

    public static JSONObject getJSONObject(JSONObject json, String name) {
        JSONObject content = null;
        try {
            content = json.getJSONObject(name);
        } catch (JSONException e) {
        }
        return content;
    }

    public static long getLong(JSONObject json, String name) {
        long content = 0;
        try {
            content = json.getLong(name);
        } catch (JSONException e) {
        }
        return content;
    }

}
