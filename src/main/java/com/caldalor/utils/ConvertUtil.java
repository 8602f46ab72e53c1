package com.caldalor.utils;

public class ConvertUtil {

    /**
     * def when value is null; "" and every other value are kept.
     */
    public static String NVL(String value, String def) {
        return value == null ? def : value;
    }
}
