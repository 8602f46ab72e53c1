/*
 * Stores the indicator periods as ints in one private preferences file. Each getter returns the
 * stored value, or its default (5/10/20 for SMA, 12 for EMA, 20 and 2 for BOLL, 12/26/9 for MACD,
 * 9 for KDJ, 6/12/24 for RSI) when nothing is stored. Each setter writes to the same key its
 * getter reads, through the shared get/set helpers.
 */
package com.caldalor.kchart.util;

import android.content.Context;

/**
 * Indicator parameters read by KLineFragment, stored in SharedPreferences "kline_param".
 */
public class KParamConfig {

    /**
     * Every key lives in this file; renaming it loses stored values, and all getters fall back to
     * their defaults.
     */
    private static final String PREFS = "kline_param";

    private static int get(Context context, String key, int def) {
        // The file is looked up on every call; a key stored with a non-int value makes getInt
        // throw ClassCastException.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(key, def);
    }

    private static void set(Context context, String key, int value) {
        // apply() updates memory at once and writes to disk in the background, so an immediate get
        // sees the new value, but no write error is reported.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }

    /**
     * Getter and setter of a parameter use the same key string; changing one without the other
     * breaks the pairing.
     */
    public static int getSmaParam1(Context c) { return get(c, "sma1", 5); }
    public static int getSmaParam2(Context c) { return get(c, "sma2", 10); }
    public static int getSmaParam3(Context c) { return get(c, "sma3", 20); }
    public static int getEmaParam(Context c) { return get(c, "ema", 12); }
    public static int getBollTParam(Context c) { return get(c, "bollT", 20); }
    public static int getBollKParam(Context c) { return get(c, "bollK", 2); }
    public static int getMacdTParam1(Context c) { return get(c, "macdT1", 12); }
    public static int getMacdTParam2(Context c) { return get(c, "macdT2", 26); }
    public static int getMacdKParam(Context c) { return get(c, "macdK", 9); }
    public static int getKdjKParam(Context c) { return get(c, "kdjK", 9); }
    public static int getRsiParam1(Context c) { return get(c, "rsi1", 6); }
    public static int getRsiParam2(Context c) { return get(c, "rsi2", 12); }
    public static int getRsiParam3(Context c) { return get(c, "rsi3", 24); }

    /**
     * Values are stored as given, with no range check.
     */
    public static void setSmaParam1(Context c, int v) { set(c, "sma1", v); }
    public static void setSmaParam2(Context c, int v) { set(c, "sma2", v); }
    public static void setSmaParam3(Context c, int v) { set(c, "sma3", v); }
    public static void setEmaParam(Context c, int v) { set(c, "ema", v); }
    public static void setBollTParam(Context c, int v) { set(c, "bollT", v); }
    public static void setBollKParam(Context c, int v) { set(c, "bollK", v); }
    public static void setMacdTParam1(Context c, int v) { set(c, "macdT1", v); }
    public static void setMacdTParam2(Context c, int v) { set(c, "macdT2", v); }
    public static void setMacdKParam(Context c, int v) { set(c, "macdK", v); }
    public static void setKdjKParam(Context c, int v) { set(c, "kdjK", v); }
    public static void setRsiParam1(Context c, int v) { set(c, "rsi1", v); }
    public static void setRsiParam2(Context c, int v) { set(c, "rsi2", v); }
    public static void setRsiParam3(Context c, int v) { set(c, "rsi3", v); }
}
