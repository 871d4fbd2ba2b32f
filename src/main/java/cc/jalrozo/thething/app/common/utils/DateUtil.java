/*
 * Formats timestamps as text with a caller-given SimpleDateFormat pattern, through a singleton
 * created on first use.
 */
package cc.jalrozo.thething.app.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static DateUtil instance = null;

    private DateUtil() {
    }

    /**
     * Double-checked creation. The object holds no state, so an extra instance would behave the
     * same.
     */
    public static DateUtil getInstance() {
        if (instance == null)
            synchronized (DateUtil.class) {
                if (instance == null)
                    instance = new DateUtil();
            }
        return instance;
    }

    /**
     * Formats epoch milliseconds in the device's time zone, e.g. format(t, "MM-dd HH:mm").
     */
    public String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /**
     * Same for a Date (message entities keep their time as a Date).
     */
    public String format(Date date, String pattern) {
        // A new formatter on each call means no SimpleDateFormat is shared between threads. An
        // invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
