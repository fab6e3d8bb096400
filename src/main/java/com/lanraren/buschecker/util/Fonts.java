package com.lanraren.buschecker.util;

import android.graphics.Typeface;

/**
 * Typefaces used by the app.
 */
public class Fonts {

    /**
     * The typeface of stop signs: the system's condensed sans serif, bold.
     */
    public static Typeface getSignTypeface() {
        return Typeface.create("sans-serif-condensed", Typeface.BOLD);
    }
}
