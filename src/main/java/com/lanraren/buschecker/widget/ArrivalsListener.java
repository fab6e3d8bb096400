/*
 * Receives the result of one arrivals fetch started for a widget and draws it. On success it drops
 * the result if the widget now shows a different stop. Otherwise it picks one stop board and hands
 * it to WidgetUpdater to render. A missing response or failure shows the fetch error instead. Both
 * drawing paths end with callback.onDone, but the early return for a changed stop skips it.
 */
package com.lanraren.buschecker.widget;

import android.content.Context;
import android.widget.RemoteViews;

import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardResponse;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcher;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcherListener;

class ArrivalsListener implements TransitArrivalsWebFetcherListener{
    final WidgetUpdater updater;
    final Context context;
    final int widgetId;
    final TransitStop stop;
    final int maxRows;
    final WidgetUpdater.Callback callback;


    ArrivalsListener(WidgetUpdater updater, Context context, int widgetId, TransitStop stop, int maxRows, WidgetUpdater.Callback callback) {

        this.updater = updater;
        this.context = context;
        this.widgetId = widgetId;
        this.stop = stop;
        this.maxRows = maxRows;

        this.callback = callback;

    }

    @Override
    public void onArrivalsReceived(TransitArrivalsWebFetcher provider, StopBoardResponse response) {

        // Check this is still our stop...
        WidgetUpdater.StopPosition current = this.updater.getStopPosition(this.context,widgetId);
        // The widget may have moved to another favorite while the fetch ran; results for the old
        // stop are dropped without drawing or calling the callback.
        if(!current.stop.primaryCode.equals(stop.primaryCode)) {
            return;
        }

        StopBoard board = null;

        if(response != null && response.hasStopBoards()) {
            // Pick the first board for Train stops, and last board for all else.
            if (stop.getStopMode().equals(VehicleTypes.Train)) {
                board = response.stopBoards.get(0);
            } else {
                board = response.stopBoards.get(response.stopBoards.size() - 1);
            }

            showBoard(provider, board);
        } else {
            // With no board to draw, the widget shows the fetch error, and the callback still runs.
            onArrivalsFailed(provider, null);
        }
    }

    public void showBoard(TransitArrivalsWebFetcher provider, StopBoard board) {
        // The widget id is read back from the fetcher's tagInt, which WidgetUpdater set before
        // starting the fetch, not from the field.
        int widgetId = provider.tagInt;
        RemoteViews views = WidgetUpdater.createViewsFor(this.updater, context);
        this.updater.showStopBoard(this.context, views, widgetId, board, this.maxRows);
        this.updater.updateWidget(context, widgetId, views);

        // onDone runs only after the views have been pushed to the widget manager.
        this.callback.onDone();
    }

    @Override
    public void onArrivalsFailed(TransitArrivalsWebFetcher provider, String failureMessage) {
        int widgetId = provider.tagInt;

        this.updater.showFetchError(context, widgetId);

        this.callback.onDone();
    }
}
