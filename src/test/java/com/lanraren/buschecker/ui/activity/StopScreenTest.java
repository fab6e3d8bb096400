package com.lanraren.buschecker.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.TestSupport;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.favorites.FavoritesManager;
import com.lanraren.buschecker.ui.viewgroup.StopSignView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class StopScreenTest extends TestSupport {

    private static TransitStop parkRoad() {
        TransitStop stop = stop("490001", "Park Road", "A", VehicleTypes.Bus, "73", "N73", "12");
        stop.directionName = "towards Central";
        return stop;
    }

    private TransitMapActivity open(TransitStop stop) {
        // setup runs create, start and resume, so showPlacePoint has run before the activity is
        // returned.
        return Robolectric.buildActivity(TransitMapActivity.class,
                new Intent(app, TransitMapActivity.class).putExtra("placepoint", stop)).setup().get();
    }

    private static int circleVisibility(GridView grid, int position) {
        // Builds a fresh view with no recycled one, so its visibility reflects the adapter's
        // current selection.
        return grid.getAdapter().getView(position, null, grid).findViewById(R.id.routesquare_circle).getVisibility();
    }

    @Test
    public void theLauncherOpensTheMapScreen() {
        ValidationActivity launcher = Robolectric.buildActivity(ValidationActivity.class).setup().get();

        assertEquals(TransitMapActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        // The launcher must finish once it has started the map screen.
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void aGivenStopShowsItsSignAndRouteSquares() {
        TransitMapActivity activity = open(parkRoad());

        assertEquals("Park Road", ((TextView) activity.findViewById(R.id.lblStopName)).getText().toString());
        assertEquals("A", ((TextView) activity.findViewById(R.id.lblStopIndicator)).getText().toString());
        assertEquals("towards Central", ((TextView) activity.findViewById(R.id.lblStopDestination)).getText().toString());
        GridView grid = activity.findViewById(R.id.routesGridView);
        // Three lines give three squares.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("N73", ((TextView) grid.getAdapter().getView(1, null, grid)
                .findViewById(R.id.routesquare_lblName)).getText().toString());

        TransitStop station = stop("910001", "Central Station", "", VehicleTypes.Train, "RC");
        station.directionName = "";
        // An empty direction name hides the destination label instead of showing it blank.
        assertEquals(View.GONE, open(station).findViewById(R.id.lblStopDestination).getVisibility());
    }

    @Test
    public void tappedSquaresAreHighlightedReportedAndKeptForTheStop() {
        TransitMapActivity activity = open(parkRoad());
        List<ArrayList<String>> reported = new ArrayList<>();
        StopSignView sign = (StopSignView) ((ViewGroup) activity.findViewById(R.id.transitmap_signContainer)).getChildAt(0);
        // The test's listener is added alongside the activity's, which stores the filter, so both
        // receive each change.
        sign.addFilterListener(reported::add);
        GridView grid = activity.findViewById(R.id.routesGridView);

        grid.performItemClick(null, 0, 0);
        grid.performItemClick(null, 2, 2);

        // reported.get(1) is the list after the second tap, holding both lines in tap order;
        // get(0) holds only "73".
        assertEquals(List.of("73", "12"), reported.get(1));
        assertEquals(View.VISIBLE, circleVisibility(grid, 0));
        assertEquals(View.INVISIBLE, circleVisibility(grid, 1));

        // A second tap on 73 deselects it, leaving only "12" selected and stored.
        grid.performItemClick(null, 0, 0);
        assertEquals(View.INVISIBLE, circleVisibility(grid, 0));

        GridView reopened = open(parkRoad()).findViewById(R.id.routesGridView);
        assertEquals(View.INVISIBLE, circleVisibility(reopened, 0));
        assertEquals(View.VISIBLE, circleVisibility(reopened, 2));
        GridView otherStop = open(stop("490002", "Park Road", "B", VehicleTypes.Bus, "73", "N73", "12"))
                .findViewById(R.id.routesGridView);
        assertEquals(View.INVISIBLE, circleVisibility(otherStop, 2));
    }

    @Test
    public void addedFavouritesComeBackInOrder() {
        // Each screen's favourite button saves its own stop; 490001 is added first, then 910001.
        open(parkRoad()).findViewById(R.id.transitmap_btnFavourite).performClick();
        open(stop("910001", "Central Station", "", VehicleTypes.Train, "RC"))
                .findViewById(R.id.transitmap_btnFavourite).performClick();

        List<TransitStop> favourites = FavoritesManager.getFavoriteStops(app);
        // Both stops come back in the order they were added.
        assertEquals(2, favourites.size());
        assertEquals("490001", favourites.get(0).primaryCode);
        assertEquals("910001", favourites.get(1).primaryCode);
    }
}
