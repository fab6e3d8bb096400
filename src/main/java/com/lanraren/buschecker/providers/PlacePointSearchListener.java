package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.PlacePointList;

/**
 * Told, on the main thread, what a place search gave.
 */
public interface PlacePointSearchListener {

    void onPlacePointSearchResults(Object requester, PlacePointList results);

    void onPlacePointSearchError(Object requester, String reason);
}
