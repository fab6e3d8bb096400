/*
 * One-shot receiver for a single widget. On its first broadcast it unregisters itself, reads the
 * StopBoard extra set by ResourceStatusFetcherService, and has WidgetUpdater draw either the
 * board's rows or a fetch error. The callback is then told the work is done, whether or not the
 * fetch succeeded.
 */
package com.lanraren.buschecker.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.service.ResourceStatusFetcherService;

/**
 * Waits for one resource status result and draws it, or an error, into its widget.
 */
class ResourceStatusReceiver extends BroadcastReceiver {

    private final WidgetUpdater updater;
    private final int widgetId;
    private final WidgetUpdater.Callback callback;

    ResourceStatusReceiver(WidgetUpdater updater, int widgetId, WidgetUpdater.Callback callback) {
        this.updater = updater;
        this.widgetId = widgetId;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering first means this receiver handles a single result, so a later broadcast
        // does not redraw this widget a second time.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);

        StopBoard board = (StopBoard) intent.getSerializableExtra(ResourceStatusFetcherService.EXTRA_BOARD);
        // A missing board is treated as a failed fetch.
        if (board == null) {
            updater.showFetchError(context, widgetId);
        } else {
            RemoteViews views = WidgetUpdater.createViewsFor(updater, context);
            // The last argument is board.rows.size(), the board's full row count.
            updater.showStopBoard(context, views, widgetId, board, board.rows.size());
            updater.updateWidget(context, widgetId, views);
        }
        // Reached on both branches, so the waiting caller is released even after an error.
        callback.onDone();
    }
}
