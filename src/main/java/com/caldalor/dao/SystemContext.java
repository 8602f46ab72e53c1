package com.caldalor.dao;

import android.content.Context;

import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * Gives the DAOs the database helper. openDB and closeDB go through OpenHelperManager, which
 * counts them, so calls from several threads share one open database.
 */
public class SystemContext {
    private static SystemContext sInstance;
    private Context context;
    private DatabaseHelper databaseHelper;

    private SystemContext(Context context) {
        this.context = context;
    }

    public static synchronized SystemContext getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SystemContext(context.getApplicationContext());
        } else {
            sInstance.context = context.getApplicationContext();
        }
        return sInstance;
    }

    public synchronized void openDB() {
        databaseHelper = OpenHelperManager.getHelper(context, DatabaseHelper.class);
    }

    public synchronized void closeDB() {
        OpenHelperManager.releaseHelper();
    }

    public synchronized DatabaseHelper getDatabaseHelper() {
        return databaseHelper;
    }
}
