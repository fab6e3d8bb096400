/*
 * Each getArrivalsForStop call runs one request on a new thread and parses the reply into a
 * StopBoardResponse. It then posts either the response or the exception text to the main thread
 * for every listener. There is no cancel, so every started fetch reports.
 */
package com.lanraren.buschecker.providers;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.TransitStop;

import org.json.JSONException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches a stop's boards from the transit server on a background thread and tells its listeners
 * on the main thread.
 */
public class TransitArrivalsWebFetcher {

    /** Free for the caller, e.g. the widget id that the result is for. */
    public int tagInt;

    private final DataProvider dataProvider;
    private final ArrayList<TransitArrivalsWebFetcherListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    TransitArrivalsWebFetcher(DataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void addTransitArrivalsWebFetcherListener(TransitArrivalsWebFetcherListener listener) {
        listeners.add(listener);
    }

    public void getArrivalsForStop(final TransitStop stop, final boolean fetchFullList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The query carries the stop's encoded primaryCode and "full=true" or
                    // "full=false", taken from the boolean.
                    report(StopBoardResponse.fromJson(dataProvider.fetchJson(
                            "arrivals?stop=" + Uri.encode(stop.primaryCode) + "&full=" + fetchFullList)), null);
                } catch (IOException | JSONException e) {
                    report(null, e.toString());
                }
            }
        }).start();
    }

    private void report(final StopBoardResponse response, final String error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // error is null only on success, so it picks the callback. The fetcher itself is
                // passed, so a listener shared by several fetchers can read its tagInt.
                for (TransitArrivalsWebFetcherListener listener : listeners) {
                    if (error == null) {
                        listener.onArrivalsReceived(TransitArrivalsWebFetcher.this, response);
                    } else {
                        listener.onArrivalsFailed(TransitArrivalsWebFetcher.this, error);
                    }
                }
            }
        });
    }
}
