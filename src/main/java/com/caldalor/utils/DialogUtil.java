package com.caldalor.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caldalor.R;

/**
 * Confirmation dialogs; the caller shows the returned dialog.
 */
public class DialogUtil {

    /** A question with OK and Cancel; a null listener just dismisses. */
    public static Dialog createToastDialog(Context ctx, String message, DialogInterface.OnClickListener onOk,
                                           DialogInterface.OnClickListener onCancel) {
        return new AlertDialog.Builder(ctx)
                .setTitle(R.string.dlg_title_tip)
                .setMessage(message)
                .setPositiveButton(R.string.dlg_ok, onOk)
                .setNegativeButton(R.string.dlg_cancel, onCancel)
                .create();
    }
}
