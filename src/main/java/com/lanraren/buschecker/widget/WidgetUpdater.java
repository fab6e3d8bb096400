/*
 * Builds and pushes the home-screen widget's RemoteViews for each widget id. refresh walks the ids
 * and shows one of four things: a trial-expired message, an add-favorites prompt, a tap-for-times
 * billboard, or a loading state for the favorite picked by the widget's stored index. While
 * loading, arrivals are fetched either directly through ArrivalsListener or after a resource
 * status job reports back by local broadcast. The asynchronous results come back to showStopBoard
 * or showFetchError, and finishUpdate stamps the update time and rebinds click intents. A single
 * shared instance comes from getInstance.
 */
package com.lanraren.buschecker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanraren.android.util.log.DebugLog;
import com.lanraren.buschecker.BCAppWidgetProvider;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.R;
import com.lanraren.buschecker.datamodel.v2.StopBoard;
import com.lanraren.buschecker.datamodel.v2.StopBoardRow;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.favorites.FavoritesManager;
import com.lanraren.buschecker.providers.TransitArrivalsWebFetcher;
import com.lanraren.buschecker.service.ResourceStatusFetcherService;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.activity.ValidationActivity;
import com.lanraren.buschecker.util.BitmapUtils;
import com.lanraren.buschecker.util.TimeFormatter;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.Job;

import java.util.Date;
import java.util.List;

public class WidgetUpdater {

    /* Singleton stuff */

    private static WidgetUpdater instance;
    private final static String TAG = "WidgetUpdater";

    /**
     * Milliseconds per second, used to turn autoRefreshMillis into whole seconds.
     */
    private static float refreshDivisor = 1000f;

    private WidgetUpdater(){}

    /**
     * Returns the single instance of this class.
     *
     * @return single instance of this class
     */

    public synchronized static WidgetUpdater getInstance()
    {
        // getInstance is synchronized, so two threads cannot both see null and create separate
        // instances.
        if (instance == null)
        {
            instance = new WidgetUpdater();
        }

        return instance;
    }



    /**
     * The callback must be non-null; with null ids it runs once and nothing is drawn. Each widget
     * gets fresh views, which are pushed at the end of its iteration even while a fetch is still
     * pending. The widget therefore shows the stop with a progress bar until the listener redraws
     * it.
     */
    protected void refresh(final Context context, int[] appWidgetIds, int autoRefreshMillis, boolean showData, final Callback callback) {

        if (appWidgetIds == null) {
            callback.onDone();
            return;
        }

        if (DebugLog.ENABLED) {
            Log.i(TAG, String.format("refresh called, with %d appWidgetIDs:", appWidgetIds.length));
            for (int i = 0; i < appWidgetIds.length; i++) {
                Log.i(TAG, String.format("ID: %d", appWidgetIds[i]));
            }
        }

        // The cast truncates toward zero, e.g. 50500 ms gives 50 seconds.
        final int refreshSeconds = (int) (autoRefreshMillis / refreshDivisor);

        // Perform this loop procedure for each Widget that belongs to this provider
        for (int index = 0; index < appWidgetIds.length; index++) {

            final int widgetId = appWidgetIds[index];

            // Create new views for the widget.
            RemoteViews views = createViews(context);

            // 1. Check to make sure trial has not expired...
            if(MyApplication.instance.getPreferences().getBoolean("bc_invalid", false)){

                this.showMessageWithOptions(context,views, widgetId,
                        context.getString(R.string.trial_expired_dialog_title),
                        false,true);
            }

            else{

                // 2. Check that there's a saved stop to show.
                WidgetUpdater.StopPosition stopPosition = getStopPosition(context, widgetId);
                if (stopPosition == null) {
                    // User doesn't have any stops in their favorites list.
                    this.showMessageWithOptions(context, views, widgetId, context.getString(R.string.widget_add_faves),
                            true, false);
                    // With no favorites, a tap opens the validation screen instead of refreshing,
                    // and both nav buttons are drawn faded and disabled.
                    setValidationClickIntent(context, widgetId, views);
                    this.setNavButtons(context, views, false, false);
                }
                else {

                    // 3. Configure the widget as requested and then update it...
                    this.showStop(context, views, stopPosition);
                    // A tap on the name or icon opens the map at this stop; no handler is bound
                    // when the stop has no primaryCode.
                    this.setStopClickIntent(context, widgetId, stopPosition.stop, views);

                    if (!showData) {
                        // Configure billboard only - real data is not required.
                        this.setProgress(context, views, false);
                        this.setNavClickIntents(context, widgetId, views);
                        this.showMessageWithOptions(context,views, widgetId, context.getString(R.string.widget_tap_for_times),
                                false,true);
                        // Billboard mode finishes synchronously, so onDone runs before this
                        // iteration's views are pushed below.
                        callback.onDone();
                    }
                    else {
                        // Full stop board is required.  Fetch data.

                        // Start loading state.
                        this.setProgress(context, views, true);

                        // Make sure app is initialized.
                        if (!MyApplication.instance.blockUntilInitialized()) {
                            if (DebugLog.ENABLED)
                                Log.e(TAG, "AppWidgetService:OnStart: Bailing out - app did not initializeAsync OK");
                            // showFetchError builds and pushes its own views, and continue then
                            // skips the updateWidget at the loop's end, so this widget's loading
                            // views are never sent.
                            this.showFetchError(context, widgetId);
                            callback.onDone();
                            continue; // bail out of this widget, and go on with the next
                        }

                        final TransitStop stop = stopPosition.stop;
                        // Stops with resource status go through a scheduled job whose result comes
                        // back by local broadcast; other stops fetch arrivals straight away.
                        if(stop.hasResourceStatus) {
                            // Register a receiver to monitor the resource status fetch.
                            registerResourceStatusReceiver(context, widgetId, stop, callback);
                        }
                        else{
                            fetchArrivals(context, widgetId, stop, refreshSeconds, callback);
                        }
                    }
                }
            }

            // Pushes this iteration's views. For a fetch, these show the stop in its loading state
            // until the listener replaces them.
            updateWidget(context, widgetId, views);
        }
    }




    /**
     * A favorite stop plus whether it sits at either end of the favorites list, which decides
     * whether the previous and next buttons are enabled.
     */
    protected static class StopPosition {

        public final TransitStop stop;

        public final boolean isFirst, isLast;

        public StopPosition(TransitStop stop, boolean isFirst, boolean isLast) {
            this.stop = stop;
            this.isFirst = isFirst;
            this.isLast = isLast;
        }
    }

    /**
     * Returns null when there are no favorites. A stored index past the end is reset to 0 and
     * saved. For example, index 5 with 3 favorites gives the first stop with isFirst true. With a
     * single favorite, isFirst and isLast are both true.
     */
    final StopPosition getStopPosition(Context context, int widgetId) {

        int pos = BCAppWidgetProvider.getStopIndex(context, widgetId);

        List<TransitStop> stops = FavoritesManager.getFavoriteStops(context);
        if (stops.size() == 0) {
            return null;
        }

        if (stops.size() <= pos) {
            BCAppWidgetProvider.resetStopIndex(context, widgetId);
            pos = 0;
        }

        TransitStop stop = stops.get(pos);
        return new StopPosition(stop, pos == 0, pos == stops.size() - 1);
    }



    /**
     * The request code is the widget id, so each widget gets its own PendingIntent, and
     * FLAG_CANCEL_CURRENT replaces any earlier one with that code. The container, stop name and
     * icon all open the validation screen.
     */
    void setValidationClickIntent(Context context, int widgetId, RemoteViews views) {
        // Take the user to the validation screen on click.
        Intent viewIntent = new Intent(context.getApplicationContext(), ValidationActivity.class);

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        viewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), widgetId, viewIntent, flags);
        views.setOnClickPendingIntent(R.id.widget_arrivalscontainer, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_lblStopName, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_stopIcon, pendingIntent);
    }

    /**
     * Each call registers a new ResourceStatusReceiver for the resource_status_service_result
     * action. It then cancels the job tagged fetch-resource before scheduling the one for this
     * stop.
     */
    private void registerResourceStatusReceiver(Context context, int widgetId, TransitStop stop, Callback
            callback) {

        // Create the receiver
        ResourceStatusReceiver receiver = new ResourceStatusReceiver(this, widgetId,callback);

        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("resource_status_service_result");
        lbm.registerReceiver(receiver, iFilter);

        // Schedule a job to fetch the resource status for this stop.
        Job job = ResourceStatusFetcherService.createJob(stop.primaryCode);

        FirebaseJobDispatcher jobDispatcher = MyApplication.instance.getJobDispatcher();
        jobDispatcher.cancel("fetch-resource");
        jobDispatcher.schedule(job);

    }

    /**
     * The fetcher's tagInt carries the widget id so ArrivalsListener can read it back from the
     * provider, and false is passed as fetchFullList.
     */
    private void fetchArrivals(Context context, int widgetId, TransitStop stop, int autoRefreshSeconds, Callback
            callback) {

        TransitArrivalsWebFetcher provider = MyApplication.instance.getDataProvider().getNewTransitArrivalsWebFetcher();
        provider.tagInt = widgetId;
        provider.addTransitArrivalsWebFetcherListener(new ArrivalsListener(this, context,widgetId,stop,
                autoRefreshSeconds,callback));

        boolean fetchFullList = false;
        provider.getArrivalsForStop(stop, fetchFullList);
    }

    // Gives listeners in this package access to createViews.
    static RemoteViews createViewsFor(WidgetUpdater updater, Context context) {
        return updater.createViews(context);
    }

    /**
     * Starts from the widget layout and empties the arrivals container before any rows are added
     * to it.
     */
    private RemoteViews createViews(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(),
                R.layout.widget);
        views.removeAllViews(R.id.widget_arrivalscontainer);
        return views;
    }

    /**
     * Builds a fresh view set rather than reusing the caller's, so the stop name, icon and rows
     * set earlier are not carried over; only the error text and a tap-to-refresh handler are set
     * before pushing.
     */
    final void showFetchError(Context context, int widgetId) {

        RemoteViews views = createViews(context);
        this.showMessageWithOptions(context, views, widgetId, context.getString(R.string.widget_error_tap_to_refresh), false, true);

        updateWidget(context, widgetId, views);
    }

    /**
     * Uses the same visibility switch as showMessageWithOptions, but also stamps the update time
     * and binds the refresh and nav intents through finishUpdate.
     */
    public void showMessage(Context context, RemoteViews views, int widgetId, String message) {

        views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_lblMessage, View.VISIBLE);
        views.setTextViewText(R.id.widget_lblMessage, message);

        this.finishUpdate(context, views, widgetId);
    }

    public void showStopBoard(Context context, RemoteViews views, int widgetId, StopBoard board, int maxRows) {
        views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_lblMessage, View.INVISIBLE);

        String pkgName = context.getPackageName();

        if (board.hasRows()) {
            // Rows.
            for(int i = 0; i < board.rows.size() && i < maxRows; i++) {
                StopBoardRow row = board.rows.get(i);

                // Create remote view for the row.
                RemoteViews rowRemoteViews = new RemoteViews(pkgName, R.layout.widget_stop_row);

                rowRemoteViews.setTextViewText(R.id.widget_bus_name, row.idLabel);

                // The destination is the main label, then " - secondary" and " (platform)" when
                // those are present. For example, main Central, secondary via Park and platform 2
                // give "Central - via Park (2)".
                StringBuilder builder = new StringBuilder(row.mainLabel);
                if(!TextUtils.isEmpty(row.secondaryLabel)){
                    builder.append(" - ");
                    builder.append(row.secondaryLabel);
                }
                if(!TextUtils.isEmpty(row.platformLabel)){
                    builder.append(" (");
                    builder.append(row.platformLabel);
                    builder.append(")");
                }


                rowRemoteViews.setTextViewText(R.id.widget_bus_dest, builder.toString());

                // The minor time label is appended directly after the major one, with no
                // separator.
                String value =  TextUtils.isEmpty(row.timeMinorLabel)
                        ?  row.timeMajorLabel
                        : row.timeMajorLabel + row.timeMinorLabel;

                rowRemoteViews.setTextViewText(R.id.widget_bus_time, value);

                // Add the row to parent layout
                views.addView(R.id.widget_arrivalscontainer,rowRemoteViews);
            }
        } else {
            // 0 rows.
            RemoteViews rowRemoteViews = new RemoteViews(pkgName,
                    R.layout.widget_stop_row);
            // With no rows, a single row shows the board's noDataLabel, or the nothing_expected
            // string when that label is empty.
            rowRemoteViews.setTextViewText(R.id.widget_bus_dest, TextUtils.isEmpty(board.noDataLabel) ?
                    context.getString(R.string.nothing_expected) : board.noDataLabel);
            views.addView(R.id.widget_arrivalscontainer, rowRemoteViews);
        }

        this.finishUpdate(context, views, widgetId);
    }

    /**
     * Saves the current time as the widget's last update, shows it formatted in the last-updated
     * label, and then binds the refresh tap and the prev/next broadcasts. It does not push the
     * views; callers such as ArrivalsListener.showBoard call updateWidget afterwards.
     */
    private void finishUpdate(Context context, RemoteViews views, int widgetId) {

        Date lastUpdated = new Date();

        // Save time of this update.
        BCAppWidgetProvider.setLastUpdated(context, widgetId, lastUpdated);

        String time = TimeFormatter.format(lastUpdated,false,context);
        String updated = context.getString(R.string.last_updated_template, time);

        views.setTextViewText(R.id.widget_lblLastUpdated, updated);

        // Register callbacks for the buttons on the widget.
        this.setArrivalsClickIntent(context, widgetId, views);

        this.setNavClickIntents(context, widgetId, views);

    }

    /**
     * Previous is enabled unless this is the first favorite, and next is enabled unless it is the
     * last.
     */
    public void showStop(Context context, RemoteViews views, StopPosition stopPosition) {

        views.setTextViewText(R.id.widget_lblStopName, stopPosition.stop.getNicknameOrNameWithInfo());
        views.setViewVisibility(R.id.widget_stopIcon, View.VISIBLE);
        Bitmap b = stopPosition.stop.getBitmap(context);
        views.setImageViewBitmap(R.id.widget_stopIcon, b);

        setNavButtons(context, views, !stopPosition.isFirst, !stopPosition.isLast);
    }

    public void setNavButtons(Context context, RemoteViews views, boolean previousEnabled, boolean nextEnabled) {
        this.setNavButton(context, views, R.id.widget_btnPrev,
                R.drawable.ic_skip_previous_white_36dp, previousEnabled);
        this.setNavButton(context, views, R.id.widget_btnNext,
                R.drawable.ic_skip_next_white_36dp, nextEnabled);
    }

    /**
     * A disabled button gets a faded copy of the drawable from getFadedBitmap with 76 passed in.
     * setEnabled is invoked through RemoteViews by method name, so a disabled button does not
     * respond to taps.
     */
    protected void setNavButton(Context context, RemoteViews views, int imageViewID, int drawableID,
                                boolean enabled) {

        if (enabled) {
            views.setImageViewResource(imageViewID, drawableID);
        } else {
            views.setImageViewBitmap(imageViewID, BitmapUtils.getFadedBitmap(context, drawableID, 76));
        }

        views.setBoolean(imageViewID, "setEnabled", enabled);
    }

    /**
     * The progress bar and message label are never shown together: loading shows the bar and hides
     * the message, and otherwise the reverse.
     */
    public void setProgress(Context context, RemoteViews views, boolean fLoading) {

        if (fLoading) {
            views.setViewVisibility(R.id.widget_progressbarContainer, View.VISIBLE);
            views.setViewVisibility(R.id.widget_lblMessage, View.INVISIBLE);
        } else {
            views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
            views.setViewVisibility(R.id.widget_lblMessage, View.VISIBLE);
        }
    }

    /**
     * Unlike showMessage, this does not stamp the time or bind the nav buttons; callers that need
     * nav taps set them separately.
     */
    public void showMessageWithOptions(Context context, RemoteViews views, int widgetId,
                                       String message, boolean clearStopName, boolean setupClickHandler) {

        // Clear the stop name, if requested for the caller.
        if (clearStopName) {
            clearStopName(views);
        }

        // Hide progressbar & display message.
        views.setViewVisibility(R.id.widget_progressbarContainer, View.INVISIBLE);
        views.setViewVisibility(R.id.widget_lblMessage, View.VISIBLE);
        views.setTextViewText(R.id.widget_lblMessage, message);

        // Refresh on click, if requested.
        if (setupClickHandler) {
            setArrivalsClickIntent(context, widgetId, views);
        }

    }

    /**
     * Appending the widget id to the action keeps each widget's intent distinct. Request code 0 is
     * shared, so with FLAG_UPDATE_CURRENT one widget's intent would otherwise overwrite another's
     * extras.
     */
    void setArrivalsClickIntent(Context context, int widgetId, RemoteViews views){
        // Setup our widget to do a refresh on click...
        Intent actionIntent = new Intent(context.getApplicationContext(), BCAppWidgetProvider.class);
        actionIntent.setAction(BCAppWidgetProvider.ACTION_REFRESH + widgetId);
        actionIntent.putExtra(BCAppWidgetProvider.EXTRA_WIDGET_ID, widgetId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.widget_arrivalscontainer, pendingIntent);
    }

    void clearStopName(RemoteViews views) {
        views.setTextViewText(R.id.widget_lblStopName, "");
        views.setViewVisibility(R.id.widget_stopIcon, View.INVISIBLE);
    }

    /**
     * Returns null for a null stop or an empty primaryCode, and setStopClickIntent then leaves the
     * name and icon without a click handler. The stop travels as the placepoint extra, and the
     * widget id in the action keeps each widget's intent distinct.
     */
    protected Intent createStopIntent(Context context, TransitStop stop, int widgetId) {

        if (stop == null) {
            if (DebugLog.ENABLED) Log.w(TAG, "Attempting to configure RTI view intent for null TransitStop");
            return null;
        } else if (TextUtils.isEmpty(stop.primaryCode)) {
            if (DebugLog.ENABLED) Log.w(TAG, "Attempting to configure RTI view intent for empty TransitStop.primaryCode");
            return null;
        }

        if (DebugLog.ENABLED) Log.i(TAG, "SetPENDINGIntent wid:" + widgetId + " primaryCode:" + stop.primaryCode);

        Intent intent = new Intent(context, TransitMapActivity.class);
        intent.putExtra("placepoint", stop);
        intent.setAction(BCAppWidgetProvider.ACTION_VIEW_STOP + widgetId);
        int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        intent.setFlags(flags);
        return intent;
    }

    void setStopClickIntent(Context context, int widgetId, TransitStop stop, RemoteViews views) {

        Intent viewIntent = createStopIntent(context.getApplicationContext(), stop, widgetId);
        if (viewIntent == null) {
            return;
        }

        int flags = PendingIntent.FLAG_CANCEL_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), widgetId, viewIntent, flags);

        views.setOnClickPendingIntent(R.id.widget_lblStopName, pendingIntent);
        views.setOnClickPendingIntent(R.id.widget_stopIcon, pendingIntent);

    }

    void updateWidget(Context context, int appWidgetId, RemoteViews views) {
        if (DebugLog.ENABLED) Log.i(TAG, String.format("Updating widget ID %d ", appWidgetId));

        // Instruct the widget manager to update the widget
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }


    /**
     * Prev and next share request code 0; their actions differ by prefix and widget id, so each
     * button on each widget gets its own PendingIntent.
     */
    void setNavClickIntents(Context context, int widgetId, RemoteViews views){

        // Previous button.
        Intent actionIntent = new Intent(context.getApplicationContext(), BCAppWidgetProvider.class);
        actionIntent.setAction(BCAppWidgetProvider.ACTION_PREV + widgetId);
        actionIntent.putExtra(BCAppWidgetProvider.EXTRA_WIDGET_ID, widgetId);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        views.setOnClickPendingIntent(R.id.widget_btnPrev, pendingIntent);

        // Next button.
        actionIntent = new Intent(context.getApplicationContext(), BCAppWidgetProvider.class);
        actionIntent.setAction(BCAppWidgetProvider.ACTION_NEXT + widgetId);
        actionIntent.putExtra(BCAppWidgetProvider.EXTRA_WIDGET_ID, widgetId);

        pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (DebugLog.ENABLED) Log.i(TAG, String.format("Store click handlers (widget ID:%d)", widgetId));

        views.setOnClickPendingIntent(R.id.widget_btnNext, pendingIntent);
    }



    /**
     * Called when a widget's refresh work finishes, either inside refresh or later from a fetch
     * listener.
     */
    public interface Callback{
        void onDone();
    }



}
