/*
 * Hands each new fetcher a reference back to itself; the fetchers then reach the server through
 * fetchJson. Also maps a stop's mode to its flag drawable.
 */
package com.lanraren.buschecker.providers;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.datamodel.v2.TransitStop;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Gives the app's web fetchers and the display choices that depend on the data.
 */
public class DataProvider {

    /** Preference with the transit server's base address; R.string.default_server_url by default. */
    public static final String PREF_SERVER_URL = "server_url";

    private final Context context;
    private final SharedPreferences preferences;

    public DataProvider(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public TransitArrivalsWebFetcher getNewTransitArrivalsWebFetcher() {
        return new TransitArrivalsWebFetcher(this);
    }

    public PlacePointSearchWebFetcher getNewPlacePointSearchWebFetcher() {
        return new PlacePointSearchWebFetcher(this);
    }

    public int getBusRoutesGridLongRouteNameThreshold() {
        return 4;
    }

    /**
     * Train and Bike have their own flags, while Bus and any other mode get the bus flag.
     */
    public int getResourceIDForBusStopFlag(TransitStop stop) {
        switch (stop.getStopMode()) {
            case Train:
                return R.drawable.flag_train;
            case Bike:
                return R.drawable.flag_bike;
            default:
                return R.drawable.flag_bus;
        }
    }

    /**
     * Asks the transit server for pathAndQuery, e.g. "arrivals?stop=490001"; blocks, so call it off
     * the main thread.
     */
    public JSONObject fetchJson(String pathAndQuery) throws IOException, JSONException {
        // Read on every call, so a changed preference takes effect on the next fetch. The path is
        // appended with no separator added, so any "/" between the base and the path has to be in
        // the base.
        String base = preferences.getString(PREF_SERVER_URL, context.getString(R.string.default_server_url));
        HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        // Allows 10 s for connecting and 10 s for reading; running out of time throws an
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // Any status other than 200, including other 2xx codes, throws IOException with the
            // code.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("The server answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                // The body is decoded as UTF-8 and must be a JSON object; a top-level array throws
                // JSONException.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } finally {
            // Runs after a success, an error status or a parse failure alike.
            connection.disconnect();
        }
    }
}
