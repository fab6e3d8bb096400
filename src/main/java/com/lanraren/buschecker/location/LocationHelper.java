package com.lanraren.buschecker.location;

import android.location.Location;

import com.lanraren.buschecker.datamodel.v2.PlacePoint;

import java.util.EnumMap;

/**
 * Holds the locations the app knows, by type.
 */
public class LocationHelper {

    public enum LocationType {
        MapLocation
    }

    private static final LocationHelper instance = new LocationHelper();

    private final EnumMap<LocationType, Location> locations = new EnumMap<>(LocationType.class);

    public static LocationHelper getInstance() {
        return instance;
    }

    /**
     * Returns null when no location of that type is known.
     */
    public synchronized Location getLocation(LocationType type) {
        return locations.get(type);
    }

    public synchronized void setLocation(LocationType type, Location location) {
        locations.put(type, location);
    }

    public static boolean isUserLocation(PlacePoint placePoint) {
        return placePoint.userLocation;
    }
}
