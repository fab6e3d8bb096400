/*
 * Measures a one-column grid of ten rows at an exact width of 200 and at most 100 high, before and
 * after setExpanded(true).
 */
package com.lanraren.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ExpandableHeightGridViewTest {

    @Test
    public void onceExpandedItMeasuresAllItsRows() {
        ExpandableHeightGridView grid = new ExpandableHeightGridView(RuntimeEnvironment.getApplication(), null);
        grid.setNumColumns(1);
        grid.setAdapter(new ArrayAdapter<>(RuntimeEnvironment.getApplication(),
                android.R.layout.simple_list_item_1, Collections.nCopies(10, "73")));
        int width = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        int height = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.AT_MOST);

        grid.measure(width, height);
        // Unexpanded, the height is held to the 100 allowed; expanded, the ten rows take more than
        // 300 although the spec still allows only 100.
        assertEquals(100, grid.getMeasuredHeight());

        grid.setExpanded(true);
        grid.measure(width, height);
        assertTrue(grid.getMeasuredHeight() > 300);
    }
}
