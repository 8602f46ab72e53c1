package com.caldalor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Number formatting for display; every result is a String without grouping separators.
 */
public class NumberUtil {

    /**
     * value rounded half up to scale decimals; null gives null, text that is not a number comes
     * back unchanged.
     */
    public static String beautifulDouble(String value, int scale) {
        if (value == null) {
            return null;
        }
        try {
            return new BigDecimal(value.trim()).setScale(scale, RoundingMode.HALF_UP).toPlainString();
        } catch (NumberFormatException e) {
            return value;
        }
    }

    public static String beautifulDouble(double value, int scale) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return String.valueOf(value);
        }
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A volume with 万 or 亿 from ten thousand up, e.g. 25000 gives "2.50万".
     */
    public static String getVolumeString(double value) {
        double abs = Math.abs(value);
        if (abs >= 100000000) {
            return beautifulDouble(value / 100000000, 2) + "亿";
        } else if (abs >= 10000) {
            return beautifulDouble(value / 10000, 2) + "万";
        }
        return beautifulDouble(value, 2);
    }

    /**
     * An amount given in 万, with 亿 from ten thousand 万 up, e.g. 180410.65 gives "18.04亿" and
     * 9942.97 gives "9942.97万".
     */
    public static String getMoneyString(double value) {
        return Math.abs(value) >= 10000 ? beautifulDouble(value / 10000, 2) + "亿" : beautifulDouble(value, 2) + "万";
    }

    /**
     * Rounds up to a whole number, e.g. 12.1 gives "13"; null gives "0".
     */
    public static String upDoubleToInt(Double value) {
        return value == null ? "0" : String.valueOf((long) Math.ceil(value));
    }
}
