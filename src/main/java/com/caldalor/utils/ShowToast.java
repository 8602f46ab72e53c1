package com.caldalor.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.caldalor.AppContext;

/**
 * Toasts that need no Context: they use the application. Empty text shows nothing.
 */
public class ShowToast {

    public static void shortLength(String text) {
        if (TextUtils.isEmpty(text) || AppContext.getInstance() == null) {
            return;
        }
        Toast.makeText(AppContext.getInstance(), text, Toast.LENGTH_SHORT).show();
    }
}
