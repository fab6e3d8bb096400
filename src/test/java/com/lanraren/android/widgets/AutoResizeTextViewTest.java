/*
 * Checks that AutoResizeTextView keeps its text size when the text fits and shrinks to the set
 * minimum when it cannot.
 */
package com.lanraren.android.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoResizeTextViewTest {

    @Test
    public void textShrinksToFitItsWidthButNotBelowTheMinimum() {
        AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication(), null);
        float fullSize = view.getTextSize();
        view.setMinTextSize(4);
        view.setText("Park Road");

        // At 1000 pixels wide "Park Road" fits, so the size is unchanged.
        view.layout(0, 0, 1000, 50);
        assertEquals(fullSize, view.getTextSize(), 0f);

        // Five pixels cannot hold the text at any size, so the size stops at the minimum of 4.
        view.layout(0, 0, 5, 50);
        assertEquals(4f, view.getTextSize(), 0f);
    }
}
