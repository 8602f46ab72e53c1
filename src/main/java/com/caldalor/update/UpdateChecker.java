/*
 * Checks the portal for a newer app version in the background and offers it in a dialog.
 * checkForDialog runs the request in doInBackground, where it also reads the installed
 * versionCode. The JSON comes back only when status is "1" and its version is higher.
 * onPostExecute runs on the main thread and shows the dialog through showDialog. The static sShown
 * flag limits this to one dialog per process.
 */
package com.caldalor.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.caldalor.AppContext;
import com.caldalor.R;
import com.caldalor.http.HttpClientHelper;

import org.json.JSONObject;

/**
 * Asks the portal (AppContext.UPDATE_URL) for the newest version,
 * {"status":"1","versionCode":N,"versionName":..,"url":..,"description":..}, and offers it when its
 * versionCode is above the installed one. At most one dialog per process.
 */
public class UpdateChecker {

    /**
     * Set only on the main thread in onPostExecute; checked before starting, to skip the request,
     * and again on return, since two calls may both start requests and only the first to finish
     * may show.
     */
    private static boolean sShown = false;

    public static void checkForDialog(final Activity activity) {
        if (sShown) {
            return;
        }
        // The background work needs only the application context; the activity is still held for
        // the dialog.
        final Context context = activity.getApplicationContext();
        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                try {
                    String res = HttpClientHelper.getStringFromGet(context, AppContext.UPDATE_URL);
                    if (res != null) {
                        JSONObject json = new JSONObject(res);
                        int installed = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionCode;
                        // optInt gives 0 for a missing or non-numeric versionCode, so such a reply
                        // never counts as newer.
                        if ("1".equals(json.optString("status")) && json.optInt("versionCode") > installed) {
                            return json;
                        }
                    }
                } catch (Exception e) {
                    // Any failure (network, JSON, package lookup) ends as null: no dialog, sShown
                    // stays false, and a later call tries again.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                // The activity may be finishing by the time the reply arrives, and a dialog must
                // not be shown on it.
                if (json != null && !sShown && !activity.isFinishing()) {
                    sShown = true;
                    showDialog(activity, json);
                }
            }
        }.execute();
    }

    private static void showDialog(final Activity activity, JSONObject json) {
        final String url = json.optString("url");
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.update_title, json.optString("versionName")))
                .setMessage(json.optString("description"))
                .setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Opens the URL in whichever app handles it; when none does, the
                            // exception is caught and nothing else happens.
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.update_later, null)
                .show();
    }
}
