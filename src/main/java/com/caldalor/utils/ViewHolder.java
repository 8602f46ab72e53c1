package com.caldalor.utils;

import android.view.View;

/**
 * Same row cache as AppViewHolder, under the name the adviser adapters use.
 */
public class ViewHolder {

    public static <T extends View> T get(View convertView, int id) {
        return AppViewHolder.get(convertView, id);
    }
}
