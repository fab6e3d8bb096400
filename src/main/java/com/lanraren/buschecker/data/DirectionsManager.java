package com.lanraren.buschecker.data;

import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;

/**
 * Keeps the directions request that the user is working on.
 */
public class DirectionsManager {

    private DirectionsRequest currentRequest;

    /**
     * Returns null until a request is set.
     */
    public DirectionsRequest getCurrentRequest() {
        return currentRequest;
    }

    public void setCurrentRequest(DirectionsRequest request) {
        currentRequest = request;
    }
}
