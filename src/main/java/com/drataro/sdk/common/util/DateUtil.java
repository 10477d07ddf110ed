package com.drataro.sdk.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them: digits only, "yyyyMMddHHmmss" (regDate, expireDate), and the
 * day "yyyyMMdd" for the once-a-day log.
 */
public class DateUtil {
    private static final String FORMAT_NOW = "yyyyMMddHHmmss";
    private static final String FORMAT_DAY = "yyyyMMdd";
    private static final String FORMAT_LOG = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    /** Now as yyyyMMddHHmmss. */
    public static String getNowDate() {
        return new SimpleDateFormat(FORMAT_NOW, Locale.US).format(new Date());
    }

    /** Today as yyyyMMdd. */
    public static String getNowDateMo() {
        return new SimpleDateFormat(FORMAT_DAY, Locale.US).format(new Date());
    }

    /**
     * True when the day of later comes after the day of earlier (both yyyyMMdd, longer values are
     * cut to the day). Throws when either is not such a date.
     */
    public static boolean isDateAfter(String earlier, String later) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_DAY, Locale.US);
        format.setLenient(false);
        if (earlier == null || later == null || earlier.length() < 8 || later.length() < 8) {
            throw new ParseException("not a date: " + earlier + " / " + later, 0);
        }
        Date from = format.parse(earlier.substring(0, 8));
        Date to = format.parse(later.substring(0, 8));
        return to.after(from);
    }

    /** A time in milliseconds as yyyy-MM-dd HH:mm:ss, for logs. */
    public static String getMillisecondsToDate(long millis) {
        return new SimpleDateFormat(FORMAT_LOG, Locale.US).format(new Date(millis));
    }
}
