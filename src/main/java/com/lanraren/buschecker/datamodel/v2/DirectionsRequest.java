package com.lanraren.buschecker.datamodel.v2;

/**
 * A trip from origin to destination; the active direction is the end that is being edited.
 */
public class DirectionsRequest {

    public enum ActiveDirection {
        origin, destination
    }

    public PlacePoint origin;
    public PlacePoint destination;
    private ActiveDirection activeDirection = ActiveDirection.origin;

    public ActiveDirection getActiveDirection() {
        return activeDirection;
    }

    public PlacePoint getActivePlacePoint() {
        return activeDirection == ActiveDirection.destination ? destination : origin;
    }

    public void setActivePlacePoint(PlacePoint placePoint) {
        if (activeDirection == ActiveDirection.destination) {
            destination = placePoint;
        } else {
            origin = placePoint;
        }
    }
}
