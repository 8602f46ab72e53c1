/*
 * Keeps a single lazily created instance that reads one private SharedPreferences file through
 * AppContext on every call. It offers a boolean login flag, false by default, and string lookups
 * by any key.
 */
package com.caldalor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences (SharedPreferences file "app_preference" of AppContext): the login flag
 * and stored strings such as "tj.RegistrationId".
 */
public class AppPreference {
    private static final String FILE = "app_preference";
    private static final String KEY_LOGIN = "isLogin";
    private static AppPreference sInstance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized AppPreference I() {
        if (sInstance == null) {
            sInstance = new AppPreference();
        }
        return sInstance;
    }

    private SharedPreferences sp() {
        return AppContext.getInstance().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean login) {
        // commit writes synchronously, so the flag is on disk before setLogin returns.
        sp().edit().putBoolean(KEY_LOGIN, login).commit();
    }

    public boolean isLogin() {
        return sp().getBoolean(KEY_LOGIN, false);
    }

    public String getString(String key, String def) {
        return sp().getString(key, def);
    }
}
