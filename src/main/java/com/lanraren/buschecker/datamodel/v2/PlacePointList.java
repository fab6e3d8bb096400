package com.lanraren.buschecker.datamodel.v2;

import java.util.ArrayList;

/**
 * Search results with the name and icon of their source.
 */
public class PlacePointList {

    public String sourceName;
    public String sourceIconURL;
    public ArrayList<PlacePoint> placePoints = new ArrayList<>();
}
