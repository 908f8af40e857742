package com.o1soft.lib.base;

import java.text.DateFormat;
import java.util.Date;

/**
 * Date formatting in the device's locale.
 */
public final class DateUtil {

    private DateUtil() {
    }

    /**
     * Date and time of the given epoch milliseconds, in the default locale's short format.
     */
    public static String formatDateTime(long millis) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(millis));
    }
}
