package com.lanraren.buschecker.data;

/**
 * The app's state that outlives a screen.
 */
public class DataSource {

    private final DirectionsManager directionsManager = new DirectionsManager();

    public DirectionsManager getDirectionsManager() {
        return directionsManager;
    }
}
