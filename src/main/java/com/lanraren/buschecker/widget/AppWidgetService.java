package com.lanraren.buschecker.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Refreshes widgets through WidgetUpdater and stops once it is told the refresh is done.
 */
public class AppWidgetService extends Service {

    private static final String EXTRA_SHOW_DATA = "com.lanraren.buschecker.widget.SHOW_DATA";

    /** The widgets' auto-refresh interval; refresh derives the row limit from it. */
    private static final int AUTO_REFRESH_MILLIS = 60000;

    /**
     * Refreshes the widgets, with arrivals when showData is true.
     */
    public static void start(Context context, int[] appWidgetIds, boolean showData) {
        context.startService(new Intent(context, AppWidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds)
                .putExtra(EXTRA_SHOW_DATA, showData));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        WidgetUpdater.getInstance().refresh(this, intent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS),
                AUTO_REFRESH_MILLIS, intent.getBooleanExtra(EXTRA_SHOW_DATA, false), new WidgetUpdater.Callback() {
                    @Override
                    public void onDone() {
                        stopSelf(startId);
                    }
                });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
