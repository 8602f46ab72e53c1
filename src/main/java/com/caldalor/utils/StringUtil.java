package com.caldalor.utils;

import android.content.Context;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class StringUtil {

    /**
     * True for null or blank text.
     */
    public static boolean isEmpty(String str) {
        return str == null || str.trim().length() == 0;
    }

    /**
     * A mainland mobile number: 11 digits, 1 then 3-9.
     */
    public static boolean isMobile(String str) {
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * A password of 6 to 16 letters or digits.
     */
    public static boolean isPassWord(String str) {
        return str != null && str.matches("[A-Za-z0-9]{6,16}");
    }

    /**
     * The device's ANDROID_ID, or "" when there is none.
     */
    public static String getDeviceId(Context context) {
        return ConvertUtil.NVL(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID), "");
    }

    public static String urlDecode(String str) {
        try {
            return urlDecode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * URL-decodes str; text with a broken %-escape comes back unchanged.
     */
    public static String urlDecode(String str, String charset) throws UnsupportedEncodingException {
        try {
            return URLDecoder.decode(str, charset);
        } catch (IllegalArgumentException e) {
            return str;
        }
    }
}
