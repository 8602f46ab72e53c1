package com.caldalor.utils;

import org.json.JSONObject;

/**
 * Values of a JSONObject, or the default when the key is missing, null or of another type.
 * Numbers and booleans may also come as strings.
 */
public class JSONObjectUtil {

    public static boolean getBoolean(JSONObject obj, String key, boolean def) {
        return obj == null ? def : obj.optBoolean(key, def);
    }

    public static double getDouble(JSONObject obj, String key, double def) {
        return obj == null ? def : obj.optDouble(key, def);
    }

    public static int getInt(JSONObject obj, String key, int def) {
        return obj == null ? def : obj.optInt(key, def);
    }

    public static String getString(JSONObject obj, String key, String def) {
        return obj == null || obj.isNull(key) ? def : obj.optString(key, def);
    }
}
