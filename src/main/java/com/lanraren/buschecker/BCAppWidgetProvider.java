/*
 * Turns system updates and the widget's own refresh, previous and next broadcasts into starts of
 * AppWidgetService. Each action string is a prefix plus the widget id, and onReceive matches it
 * against the id in EXTRA_WIDGET_ID. An intent whose action and extra disagree falls through to
 * the default handling. Per-widget values sit in MyApplication.instance's preferences, under a key
 * prefix plus the widget id.
 */
package com.lanraren.buschecker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.lanraren.buschecker.widget.AppWidgetService;

import java.util.Date;

/**
 * The home screen widget. Updates and the widget's taps are handed to AppWidgetService; each
 * widget's stop index and last update time are kept in the app's preferences.
 */
public class BCAppWidgetProvider extends AppWidgetProvider {

    // The widget id is appended to each action.
    public static final String ACTION_REFRESH = "com.lanraren.buschecker.widget.REFRESH_";
    public static final String ACTION_PREV = "com.lanraren.buschecker.widget.PREV_";
    public static final String ACTION_NEXT = "com.lanraren.buschecker.widget.NEXT_";
    public static final String ACTION_VIEW_STOP = "com.lanraren.buschecker.widget.VIEW_STOP_";
    public static final String EXTRA_WIDGET_ID = "com.lanraren.buschecker.widget.WIDGET_ID";

    private static final String PREF_STOP_INDEX = "widget_stop_index_";
    private static final String PREF_LAST_UPDATED = "widget_last_updated_";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // System updates pass false as the third argument, while a refresh tap passes true.
        AppWidgetService.start(context, appWidgetIds, false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int widgetId = intent.getIntExtra(EXTRA_WIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // String.valueOf turns a null action into the text "null", so the comparisons below cannot
        // throw.
        String action = String.valueOf(intent.getAction());
        if (action.equals(ACTION_REFRESH + widgetId)) {
            AppWidgetService.start(context, new int[]{widgetId}, true);
        } else if (action.equals(ACTION_PREV + widgetId) || action.equals(ACTION_NEXT + widgetId)) {
            int step = action.startsWith(ACTION_PREV) ? -1 : 1;
            // The index is clamped at 0 from below: PREV at index 0 stays 0, and NEXT at 2 gives
            // 3. It is saved before the service starts, and apply updates the in-memory
            // preferences at once, so getStopIndex already returns the new value.
            setStopIndex(widgetId, Math.max(0, getStopIndex(context, widgetId) + step));
            AppWidgetService.start(context, new int[]{widgetId}, false);
        } else {
            super.onReceive(context, intent);
        }
    }

    public static int getStopIndex(Context context, int widgetId) {
        // Gives 0 for a widget that has never had an index saved.
        return MyApplication.instance.getPreferences().getInt(PREF_STOP_INDEX + widgetId, 0);
    }

    public static void resetStopIndex(Context context, int widgetId) {
        setStopIndex(widgetId, 0);
    }

    private static void setStopIndex(int widgetId, int index) {
        MyApplication.instance.getPreferences().edit().putInt(PREF_STOP_INDEX + widgetId, index).apply();
    }

    public static void setLastUpdated(Context context, int widgetId, Date lastUpdated) {
        MyApplication.instance.getPreferences().edit().putLong(PREF_LAST_UPDATED + widgetId, lastUpdated.getTime()).apply();
    }
}
