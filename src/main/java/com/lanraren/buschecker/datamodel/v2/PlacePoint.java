package com.lanraren.buschecker.datamodel.v2;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A named point on the map: a place, or a stop (TransitStop).
 */
public class PlacePoint implements Serializable {

    public String name;
    public double latitude;
    public double longitude;
    /** Set on the point that stands for the device's own position. */
    public boolean userLocation;
    /** Set on a point that the user has not fixed yet. */
    public boolean unlocked;

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    /**
     * Reads a point of the server's search results; "type" "stop" gives a TransitStop.
     */
    public static PlacePoint fromJson(JSONObject json) throws JSONException {
        PlacePoint point = "stop".equals(json.optString("type")) ? TransitStop.fromStopJson(json) : new PlacePoint();
        point.name = json.getString("name");
        point.latitude = json.getDouble("lat");
        point.longitude = json.getDouble("lng");
        return point;
    }
}
