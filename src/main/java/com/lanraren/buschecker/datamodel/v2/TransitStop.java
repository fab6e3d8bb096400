/*
 * A stop built by PlacePoint.fromJson, which calls fromStopJson for the stop fields and then fills
 * in the name and position. The getters give labels, the mode used to pick a flag, and route
 * lists. The routes are kept as hints that each wrap a TransitRouteInfo.
 */
package com.lanraren.buschecker.datamodel.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.lanraren.buschecker.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A bus or train stop, or a bike dock (hasResourceStatus), with the routes that serve it.
 */
public class TransitStop extends PlacePoint {

    public String primaryCode;
    public String nickname;
    public String indicator;
    public String directionName;
    public VehicleTypes stopMode = VehicleTypes.Bus;
    public boolean hasResourceStatus;
    public ArrayList<TransitStopRouteHint> routes = new ArrayList<>();

    /**
     * A null or empty nickname falls back to name; fromStopJson never sets nickname.
     */
    public String getNicknameOrName() {
        return TextUtils.isEmpty(nickname) ? name : nickname;
    }

    /**
     * The nickname or name with the stop's indicator, e.g. "Park Road (A)".
     */
    public String getNicknameOrNameWithInfo() {
        return TextUtils.isEmpty(indicator) ? getNicknameOrName() : getNicknameOrName() + " (" + indicator + ")";
    }

    public String getIndicator() {
        return indicator;
    }

    public String getDirectionName() {
        return directionName;
    }

    public VehicleTypes getStopMode() {
        return stopMode;
    }

    /**
     * Decodes a new bitmap from the same drawable on each call, whatever the stop's mode.
     */
    public Bitmap getBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_stop);
    }

    /**
     * Returns the stop's own list, not a copy, so changes to it change the stop.
     */
    public ArrayList<TransitStopRouteHint> getRouteSummaries() {
        return routes;
    }

    /**
     * The line names of getRouteSummaries(), in the same order.
     */
    public ArrayList<String> getRouteNames() {
        ArrayList<String> names = new ArrayList<>();
        for (TransitStopRouteHint hint : routes) {
            names.add(hint.routeInfo.lineName);
        }
        return names;
    }

    /**
     * Requires "code", "mode", "routes" and each route's "routeID" and "lineName", and throws
     * JSONException when one is missing. indicator, direction, the colours and hasResourceStatus
     * default to empty strings or false.
     */
    static TransitStop fromStopJson(JSONObject json) throws JSONException {
        TransitStop stop = new TransitStop();
        stop.primaryCode = json.getString("code");
        stop.indicator = json.optString("indicator");
        stop.directionName = json.optString("direction");
        // The mode text must match a VehicleTypes constant exactly, such as "Train". For any other
        // value valueOf throws IllegalArgumentException, not JSONException.
        stop.stopMode = VehicleTypes.valueOf(json.getString("mode"));
        stop.hasResourceStatus = json.optBoolean("hasResourceStatus");
        JSONArray routes = json.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject route = routes.getJSONObject(i);
            TransitStopRouteHint hint = new TransitStopRouteHint();
            hint.routeInfo = new TransitRouteInfo();
            hint.routeInfo.routeID = route.getString("routeID");
            hint.routeInfo.lineName = route.getString("lineName");
            hint.routeInfo.lineColor = route.optString("lineColor");
            hint.routeInfo.lineTextColor = route.optString("lineTextColor");
            stop.routes.add(hint);
        }
        return stop;
    }
}
