/*
 * Each getSearchResults call starts its own thread. The thread builds a query, fetches JSON
 * through DataProvider and parses it into a PlacePointList. It then posts the results or the error
 * text to the main thread, where every registered listener hears them. cancel sets a flag that is
 * read at delivery, so any result that arrives after cancel is dropped.
 */
package com.lanraren.buschecker.providers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.PlacePointList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Searches the transit server's places and stops on a background thread and tells its listeners on
 * the main thread, unless cancelled first.
 */
public class PlacePointSearchWebFetcher {

    private final DataProvider dataProvider;
    private final ArrayList<PlacePointSearchListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that the main-thread delivery sees a cancel made from any thread. Once set it is
     * never cleared, so later searches of this fetcher are dropped too.
     */
    private volatile boolean cancelled;

    PlacePointSearchWebFetcher(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void addPlacePointSearchWebFetcherListener(PlacePointSearchListener listener) {
        listeners.add(listener);
    }

    public void removePlacePointSearchWebFetcherListener(PlacePointSearchListener listener) {
        listeners.remove(listener);
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Searches for text, nearest first to near when it is not null.
     */
    public void getSearchResults(final String text, final LatLng near) {
        // Calls do not wait for each other: two searches run at once and may report in either
        // order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The text is percent-encoded, and lat and lng are the doubles' default text form.
                String query = "search?q=" + Uri.encode(text);
                if (near != null) {
                    query += "&lat=" + near.latitude + "&lng=" + near.longitude;
                }
                try {
                    JSONObject json = dataProvider.fetchJson(query);
                    final PlacePointList results = new PlacePointList();
                    results.sourceName = json.optString("sourceName");
                    results.sourceIconURL = json.optString("sourceIconURL");
                    // "placePoints" is required. A missing array or a bad point takes the error
                    // path, and no partial results are reported.
                    JSONArray points = json.getJSONArray("placePoints");
                    for (int i = 0; i < points.length(); i++) {
                        results.placePoints.add(PlacePoint.fromJson(points.getJSONObject(i)));
                    }
                    report(results, null);
                } catch (IOException | JSONException e) {
                    report(null, e.toString());
                }
            }
        }).start();
    }

    private void report(final PlacePointList results, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cancelled) {
                    return;
                }
                // Iterates a copy, so a listener may remove itself inside its callback.
                for (PlacePointSearchListener listener : new ArrayList<>(listeners)) {
                    if (results != null) {
                        listener.onPlacePointSearchResults(PlacePointSearchWebFetcher.this, results);
                    } else {
                        listener.onPlacePointSearchError(PlacePointSearchWebFetcher.this, error);
                    }
                }
            }
        });
    }
}
