package com.caldalor.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.caldalor.R;

/**
 * Toast from a string resource, and one shared progress dialog that dismissDialog closes.
 * Every call tolerates a null or finishing context and a missing dialog.
 */
public class UIHelper {

    private static ProgressDialog sDialog;

    public static void showToast(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDialog(Context context) {
        dismissDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        sDialog = new ProgressDialog(context);
        sDialog.setMessage(context.getString(R.string.dlg_loading));
        sDialog.setCanceledOnTouchOutside(false);
        sDialog.show();
    }

    public static void dismissDialog() {
        if (sDialog != null) {
            try {
                if (sDialog.isShowing()) {
                    sDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // its window is already gone with the activity
            }
            sDialog = null;
        }
    }
}
