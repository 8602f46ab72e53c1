package com.caldalor.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Modal text dialog (disclaimer, licence). The alert's message area scrolls, so long text fits.
 */
public class CustomDialogUtil {

    /**
     * @param negative   button text, or null for no such button
     * @param onPositive click on the positive button, or null to just dismiss
     */
    public static AlertDialog showCustomerDialog(Context ctx, String title, String message, String positive,
                                                 String negative, DialogInterface.OnClickListener onPositive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(positive, onPositive);
        if (negative != null) {
            builder.setNegativeButton(negative, null);
        }
        return builder.show();
    }
}
