/*
 * Checks FormatUtils' colour parsing and line name formatting under Robolectric.
 */
package com.lanraren.android.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void parseColorReadsHexWithOrWithoutHashAndGivesNullForMissingOrBadColours() {
        // A six-digit hex string parses to the same colour with or without "#", with an opaque
        // 0xFF alpha byte put in front.
        assertEquals(Integer.valueOf(0xFFCE312D), FormatUtils.parseColor("CE312D"));
        assertEquals(Integer.valueOf(0xFFCE312D), FormatUtils.parseColor("#CE312D"));
        assertNull(FormatUtils.parseColor(null));
        assertNull(FormatUtils.parseColor(""));
        // Null, empty and unparseable input all give null rather than throwing.
        assertNull(FormatUtils.parseColor("not a colour"));
    }

    @Test
    public void formatLineNameTrimsAndUpperCases() {
        assertEquals("N73", FormatUtils.formatLineName(" n73 "));
        // Null becomes the empty string rather than null.
        assertEquals("", FormatUtils.formatLineName(null));
    }
}
