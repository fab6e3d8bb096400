package com.lanraren.buschecker.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats times for display.
 */
public class TimeFormatter {

    /**
     * Formats the time of day as "HH:mm", or "HH:mm:ss" with seconds.
     */
    public static String format(Date date, boolean withSeconds, Context context) {
        return new SimpleDateFormat(withSeconds ? "HH:mm:ss" : "HH:mm").format(date);
    }
}
