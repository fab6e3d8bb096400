package com.lanraren.android.common.util;

import android.graphics.Color;
import android.text.TextUtils;

/**
 * Formatting of transit data for display.
 */
public class FormatUtils {

    /**
     * Trims a line name and upper-cases it, so "n73 " gives "N73"; null gives "".
     */
    public static String formatLineName(String lineName) {
        return lineName == null ? "" : lineName.trim().toUpperCase();
    }

    /**
     * Parses "RRGGBB" or "#RRGGBB" (or "#AARRGGBB"); null for a missing or bad colour.
     */
    public static Integer parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return null;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
