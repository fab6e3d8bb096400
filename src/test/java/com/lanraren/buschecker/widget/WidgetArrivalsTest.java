/*
 * Checks the arrival rows a widget shows after its arrivals area is tapped, for a bus stop, a
 * station, empty boards and failed fetches. tapForArrivals saves the stop as a favourite, adds a
 * widget and runs the services it started before tapping. tapAndWait then polls for rows when no
 * message is expected, or for the message label to equal the expected text.
 */
package com.lanraren.buschecker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.TestSupport;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.favorites.FavoritesManager;

import org.junit.Test;

import java.util.List;

public class WidgetArrivalsTest extends TestSupport {

    private static final TransitStop BUS_STOP = stop("490001", "Park Road", "A", VehicleTypes.Bus, "73", "N73", "12");
    private static final TransitStop STATION = stop("910001", "Central Station", "", VehicleTypes.Train, "RC", "GX");

    /** Shows the stop in a new widget, taps its arrivals area and waits for the answer. */
    private int tapForArrivals(TransitStop stop, String expectedMessage) throws Exception {
        FavoritesManager.addFavoriteStop(app, stop);
        int id = addWidget();
        runStartedServices();
        tapAndWait(id, expectedMessage);
        return id;
    }

    private void tapAndWait(int id, String expectedMessage) throws Exception {
        click(id, R.id.widget_arrivalscontainer);
        waitFor(() -> expectedMessage == null
                ? !rows(id).isEmpty()
                : widgetText(id, R.id.widget_lblMessage).equals(expectedMessage));
    }

    @Test
    public void aBusStopShowsTheNextDeparturesOfItsLastBoard() throws Exception {
        startServer(8, 0);
        int id = tapForArrivals(BUS_STOP, null);

        List<String> rows = rows(id);
        // Rows read as route, then destination and via text joined by " - ", then the wait: "Due"
        // alone, or the minutes followed by "min" with no space.
        assertEquals(6, rows.size());
        assertEquals("73 | Central - via Market Street | Due", rows.get(0));
        assertEquals("12 | Riverside | 10min", rows.get(1));
        assertEquals("73 | Central - via Market Street | 12min", rows.get(2));
        assertTrue(widgetText(id, R.id.widget_lblLastUpdated).matches("Updated \\d\\d:\\d\\d"));

        // The row limit is the auto-refresh interval in seconds: 4 for 4000 ms.
        WidgetUpdater.getInstance().refresh(app, new int[]{id}, 4000, true, () -> { });
        // The refresh reports to an empty callback, so the test polls for rows instead.
        waitFor(() -> !rows(id).isEmpty());
        assertEquals(4, rows(id).size());
    }

    @Test
    public void aStationShowsItsFirstBoard() throws Exception {
        startServer(8, 0);
        int id = tapForArrivals(STATION, null);

        List<String> rows = rows(id);
        assertEquals("GX | Gatwick - fast (2) | Due", rows.get(0));
        // A station row adds its platform in parentheses after the destination text.
        assertEquals("RC | Riverside Cross - via Park Road (1) | 10min", rows.get(1));
    }

    @Test
    public void anEmptyBoardShowsItsNoDataTextOrNothingExpected() throws Exception {
        startServer(23, 50);
        // Two favourites are saved, so the first tap shows one stop's empty board as "Nothing
        // expected". The next button moves to the other stop, whose board gives its own no-data
        // text; empty rows have a blank id and time.
        FavoritesManager.addFavoriteStop(app, BUS_STOP);
        int id = tapForArrivals(STATION, null);
        assertEquals(List.of(" | Nothing expected | "), rows(id));

        click(id, R.id.widget_btnNext);
        tapAndWait(id, null);
        assertEquals(List.of(" | No more trains today | "), rows(id));
    }

    @Test
    public void aFailedFetchAsksForATapToRefresh() throws Exception {
        startServer(8, 0);
        String error = app.getString(R.string.widget_error_tap_to_refresh);
        int id = tapForArrivals(stop("999999", "Nowhere", "", VehicleTypes.Bus), error);

        // The server knows the dock but has no boards for it.
        FavoritesManager.addFavoriteStop(app, stop("BK001", "Park Road Dock", "", VehicleTypes.Bike));
        click(id, R.id.widget_btnNext);
        tapAndWait(id, error);

        // Stopping the server makes the third fetch fail to connect, and it must still end in the
        // same error text.
        server.stop();
        server = null;
        FavoritesManager.addFavoriteStop(app, BUS_STOP);
        click(id, R.id.widget_btnNext);
        tapAndWait(id, error);
    }
}
