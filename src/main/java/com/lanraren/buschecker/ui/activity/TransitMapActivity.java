/*
 * Displays one place point, taken from the launching intent's "placepoint" extra or from a pick in
 * the search fragment. It stores the point's coordinates as the map location in LocationHelper and
 * sets the title. When the point is a TransitStop, it also places a StopSignView and shows the
 * favourite button. The field stop holds the stop on screen; the favourite button saves it, and
 * its primary code keys the stored route filter. The sign reports filter changes through
 * onFilterChanged, which writes the selected line names to the preferences, and showPlacePoint
 * reads them back when the same stop is shown again.
 */
package com.lanraren.buschecker.ui.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanraren.android.widgets.ClearableEditTextWithSearch;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.R;
import com.lanraren.buschecker.data.DirectionsManager;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.favorites.FavoritesManager;
import com.lanraren.buschecker.location.LocationHelper;
import com.lanraren.buschecker.ui.fragment.PlacePointAutocompleteFragment;
import com.lanraren.buschecker.ui.viewgroup.FilterListener;
import com.lanraren.buschecker.ui.viewgroup.StopSignView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Shows the place point given as "placepoint" or picked in the search; a stop is shown as its sign,
 * whose route filter is kept per stop.
 */
public class TransitMapActivity extends Activity implements
        PlacePointAutocompleteFragment.PlacePointAutocompleteFragmentListener, FilterListener {

    /**
     * Prefix of the preference key; the stop's primaryCode is appended so each stop keeps its own
     * filter, e.g. "route_filter_490001".
     */
    private static final String PREF_FILTER = "route_filter_";

    /**
     * Null before any place is shown and whenever the shown place point is not a TransitStop.
     */
    private TransitStop stop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transit_map);

        findViewById(R.id.transitmap_btnSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment is added over the container and put on the back stack, so Back or
                // the popBackStack in onPlacePointSelected removes it again.
                getFragmentManager().beginTransaction()
                        .add(R.id.transitmap_fragmentContainer, new PlacePointAutocompleteFragment())
                        .addToBackStack(null)
                        .commit();
            }
        });
        findViewById(R.id.transitmap_btnFavourite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves whichever stop was shown last; showPlacePoint hides this button whenever
                // there is no stop.
                FavoritesManager.addFavoriteStop(TransitMapActivity.this, stop);
            }
        });

        // With no extra, nothing is shown until a place is picked in the search.
        PlacePoint placePoint = (PlacePoint) getIntent().getSerializableExtra("placepoint");
        if (placePoint != null) {
            showPlacePoint(placePoint);
        }
    }

    @Override
    public void onSearchEditTextReady(PlacePointAutocompleteFragment f, ClearableEditTextWithSearch editText) {
    }

    @Override
    public void onPlacePointSelected(PlacePointAutocompleteFragment f, PlacePoint placePoint) {
        DirectionsManager directionsManager = MyApplication.instance.getDataSource().getDirectionsManager();
        // A request is created on first use so the active place point has somewhere to live; an
        // existing request is reused and only its active point changes.
        if (directionsManager.getCurrentRequest() == null) {
            directionsManager.setCurrentRequest(new DirectionsRequest());
        }
        directionsManager.getCurrentRequest().setActivePlacePoint(placePoint);
        // Closes the search fragment before the picked place is shown.
        getFragmentManager().popBackStack();
        showPlacePoint(placePoint);
    }

    private void showPlacePoint(PlacePoint placePoint) {
        // "map" is only the provider name given to the Location.
        Location location = new Location("map");
        location.setLatitude(placePoint.latitude);
        location.setLongitude(placePoint.longitude);
        LocationHelper.getInstance().setLocation(LocationHelper.LocationType.MapLocation, location);

        ((TextView) findViewById(R.id.transitmap_lblTitle)).setText(placePoint.name);
        ViewGroup signContainer = findViewById(R.id.transitmap_signContainer);
        // Clears the previous place's sign so that at most one sign is shown.
        signContainer.removeAllViews();
        stop = placePoint instanceof TransitStop ? (TransitStop) placePoint : null;
        findViewById(R.id.transitmap_btnFavourite).setVisibility(stop != null ? View.VISIBLE : View.GONE);
        if (stop != null) {
            StopSignView signView = new StopSignView(this, stop);
            signView.addFilterListener(this);
            // Null means no filter was saved for this stop, and the sign is left as constructed.
            String filter = MyApplication.instance.getPreferences().getString(PREF_FILTER + stop.primaryCode, null);
            if (filter != null) {
                // TextUtils.split on ",": "73,12" gives ["73", "12"]; the ArrayList copy gives the
                // sign a modifiable list.
                signView.setFilteredRoutesList(new ArrayList<>(Arrays.asList(TextUtils.split(filter, ","))));
            }
            signContainer.addView(signView);
        }
    }

    @Override
    public void onFilterChanged(ArrayList<String> filteredRoutes) {
        SharedPreferences.Editor editor = MyApplication.instance.getPreferences().edit();
        // Joined with commas, so ["73", "12"] is stored as "73,12", the form showPlacePoint splits
        // again; apply writes in the background.
        editor.putString(PREF_FILTER + stop.primaryCode, TextUtils.join(",", filteredRoutes)).apply();
    }
}
