package com.caldalor.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers; none throws a checked exception.
 */
public class DateUtil {

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /**
     * Re-formats src from one pattern to another, keeping the time as written (in the zone the text
     * names, if any); src comes back unchanged when it does not parse.
     */
    public static String formatDate(String src, String fromPattern, String toPattern) {
        SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
        try {
            Date date = from.parse(src);
            SimpleDateFormat to = new SimpleDateFormat(toPattern, Locale.US);
            to.setTimeZone(from.getTimeZone());
            return to.format(date);
        } catch (ParseException | NullPointerException e) {
            return src;
        }
    }

    /**
     * The parsed date, or null when src does not match the pattern.
     */
    public static Date getDate(String src, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(src);
        } catch (ParseException e) {
            return null;
        } catch (NullPointerException e) {
            return null;
        }
    }

    /**
     * Today's day of the week: 0 = Sunday ... 6 = Saturday.
     */
    public static int getDayOfWeek() {
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * An article or video time shown as "yyyy-MM-dd HH:mm"; src comes back unchanged when it does
     * not parse with srcPattern.
     */
    public static String formatDate4Video(String src, String srcPattern) {
        return formatDate(src, srcPattern, "yyyy-MM-dd HH:mm");
    }
}
