/*
 * Static wrappers over android.util.Log, each passing its tag, message and optional Throwable
 * straight through to one Log call. Both v overloads write through Log.e, so their messages appear
 * at error priority rather than verbose.
 */
package com.caldalor.kchart.util;

import android.util.Log;

public class KLogUtil {

    public static final boolean isLog = true;
    public static final int LEAVEL = 6;

    /**
     * Routed to Log.e, so this output is not filtered out as verbose.
     */
    public static void v(String TAG, String contents) {

        Log.e(TAG, contents);
    }

    public static void v(String TAG, String contents, Throwable tr) {

        Log.e(TAG, contents, tr);
    }

    public static void d(String TAG, String contents) {

        Log.d(TAG, contents);
    }

    public static void d(String TAG, String contents, Throwable tr) {

        Log.d(TAG, contents, tr);
    }

    public static void e(String TAG, String contents) {

        Log.e(TAG, contents);
    }

    public static void e(String TAG, String contents, Throwable tr) {

        Log.e(TAG, contents, tr);
    }

    public static void i(String TAG, String contents) {

        Log.i(TAG, contents);
    }

    public static void i(String TAG, String contents, Throwable tr) {

        Log.i(TAG, contents, tr);
    }

    public static void w(String TAG, String contents) {

        Log.w(TAG, contents);
    }

    public static void w(String TAG, String contents, Throwable tr) {

        Log.w(TAG, contents, tr);
    }
}
