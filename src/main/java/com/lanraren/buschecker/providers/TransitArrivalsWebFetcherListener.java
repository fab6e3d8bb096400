package com.lanraren.buschecker.providers;

import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;

/**
 * Told, on the main thread, what an arrivals fetch gave.
 */
public interface TransitArrivalsWebFetcherListener {

    void onArrivalsReceived(TransitArrivalsWebFetcher provider, StopBoardResponse response);

    void onArrivalsFailed(TransitArrivalsWebFetcher provider, String failureMessage);
}
