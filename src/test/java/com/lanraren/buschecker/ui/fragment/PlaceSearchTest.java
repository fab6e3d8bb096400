/*
 * Tests the place search of TransitMapActivity under Robolectric. Each test opens the search with
 * the map's search button, types into the autocomplete box, and checks the match list, the
 * attribution views, the selected point or the box itself. The helpers read views from the
 * activity field, which openSearch replaces on each call. The active point is read from the
 * app-wide DirectionsManager, which a test may also fill before opening the search.
 */
package com.lanraren.buschecker.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.R;
import com.lanraren.buschecker.TestSupport;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class PlaceSearchTest extends TestSupport {

    private TransitMapActivity activity;

    private void openSearch() {
        // Builds a fresh activity each time, so a second call starts from a new screen; idling
        // runs the work the click posted before the caller looks.
        activity = Robolectric.buildActivity(TransitMapActivity.class).setup().get();
        activity.findViewById(R.id.transitmap_btnSearch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EditText box() {
        return activity.findViewById(R.id.autocompleteEditText);
    }

    private ListView list() {
        return activity.findViewById(R.id.matchList);
    }

    /**
     * Builds a new row view from the adapter with no view to reuse, so a row can be read whatever
     * the list has laid out.
     */
    private String rowText(int position, int viewId) {
        return ((TextView) list().getAdapter().getView(position, null, list()).findViewById(viewId)).getText().toString();
    }

    private void type(String text) {
        box().setText(text);
        // Advancing the looper clock by 300 ms also runs work the box posted with a delay up to
        // that long, not only work due now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static DirectionsRequest currentRequest() {
        return MyApplication.instance.getDataSource().getDirectionsManager().getCurrentRequest();
    }

    @Test
    public void aTypedSearchFillsTheListAndTheAttribution() throws Exception {
        startServer(8, 0);
        openSearch();
        type("park r");
        // The list fills asynchronously, so the count is polled; row 0 then shows name, indicator,
        // direction and its routes joined by a comma and space.
        waitFor(() -> list().getAdapter().getCount() == 3);

        assertEquals("Park Road", rowText(0, R.id.busstoprow_name));
        assertEquals("A", rowText(0, R.id.busstoprow_indicator));
        assertEquals("towards Central", rowText(0, R.id.busstoprow_towards));
        assertEquals("73, 12, N73", rowText(0, R.id.busstoprow_routes));
        assertEquals("Transit stand-in", ((TextView) activity.findViewById(R.id.attributionTextView)).getText().toString());
        waitFor(() -> activity.findViewById(R.id.attributionImageView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shortTextClearsTheListAndTheAttribution() throws Exception {
        startServer(8, 0);
        openSearch();
        type("park");
        waitFor(() -> list().getAdapter().getCount() == 4);

        type("pa");
        // With only two letters the list and the attribution are cleared right after type, with no
        // wait.
        assertEquals(0, list().getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.attributionLayout).getVisibility());
    }

    @Test
    public void aSelectedRowIsShownAndBecomesTheActivePoint() throws Exception {
        startServer(8, 0);
        openSearch();
        type("market st");
        waitFor(() -> list().getAdapter().getCount() == 1);
        PlacePoint selected = (PlacePoint) list().getAdapter().getItem(0);

        // No row view is passed, so position 0 chooses the row; idling afterwards lets the search
        // fragment be removed.
        list().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(activity.getFragmentManager().findFragmentById(R.id.transitmap_fragmentContainer));
        assertSame(selected, currentRequest().getActivePlacePoint());
        assertEquals("Market Street", ((TextView) activity.findViewById(R.id.lblStopName)).getText().toString());
    }

    @Test
    public void anUnlockedActivePointPrefillsTheBoxAndIsSearchedNearTheOtherEnd() throws Exception {
        startServer(8, 0);
        DirectionsRequest request = new DirectionsRequest();
        PlacePoint central = new PlacePoint();
        central.name = "Central";
        central.unlocked = true;
        request.setActivePlacePoint(central);
        request.destination = new PlacePoint();
        request.destination.latitude = 51.5081;
        request.destination.longitude = -0.1251;
        MyApplication.instance.getDataSource().getDirectionsManager().setCurrentRequest(request);

        openSearch();
        assertEquals("Central", box().getText().toString());
        waitFor(() -> list().getAdapter().getCount() == 2);
        assertEquals("Central Station", rowText(0, R.id.busstoprow_name));

        // The flag is changed on the same object given to the request, and the second openSearch
        // builds a new activity that leaves the box empty.
        central.unlocked = false;
        openSearch();
        assertEquals("", box().getText().toString());
    }

    @Test
    public void theClearButtonEmptiesTheBox() {
        openSearch();
        type("park");
        assertNotNull(box().getCompoundDrawables()[0]);
        assertNotNull(box().getCompoundDrawables()[2]);

        long now = SystemClock.uptimeMillis();
        // An ACTION_UP one pixel inside the box's right edge, where the right-hand compound
        // drawable (index 2) sits, clears the text, and that drawable is then gone.
        box().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box().getWidth() - 1, 5, 0));

        assertEquals("", box().getText().toString());
        assertNull(box().getCompoundDrawables()[2]);
    }
}
