/*
 * Base class for the Robolectric tests. It starts a TransitServer whose clock is frozen at a
 * chosen time today, builds stops in memory, and reads the widget's views through the shadow
 * AppWidgetManager. Robolectric only records started services, so click and runStartedServices
 * take the queued intents and run each service by hand, idling the main looper between them.
 * waitFor polls for work done on background threads. tearDown stops the server and resets
 * process-wide singletons, so one test's state does not leak into the next.
 */
package com.lanraren.buschecker;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.location.LocationHelper;
import com.lanraren.buschecker.providers.DataProvider;
import com.lanraren.buschecker.service.ResourceStatusFetcherService;
import com.lanraren.buschecker.widget.AppWidgetService;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import transitserver.TransitServer;

/** Shared set-up of the tests: the app, the transit server stand-in at a fixed time, the widget. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    /**
     * The application Robolectric created for the current test.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until startServer runs, which tearDown checks for.
     */
    protected TransitServer server;

    /** Starts the stand-in with its clock at the given time of today and points the app at it. */
    protected void startServer(int hour, int minute) throws Exception {
        ZoneId zone = ZoneId.systemDefault();
        // Today's date at the given local time in the system zone, e.g. startServer(8, 30) freezes
        // the server at 08:30 today, so arrival times repeat from run to run.
        Clock clock = Clock.fixed(LocalDate.now().atTime(LocalTime.of(hour, minute)).atZone(zone).toInstant(), zone);
        server = new TransitServer(Paths.get("stubs/transitserver/transit-data.txt"), clock);
        // Port 0 asks for any free port; the URL uses the one returned.
        int port = server.start(0);
        // commit writes synchronously, so code started right after sees the new URL.
        MyApplication.instance.getPreferences().edit()
                .putString(DataProvider.PREF_SERVER_URL, "http://127.0.0.1:" + port + "/").commit();
    }

    @After
    public void tearDown() throws Exception {
        if (server != null) {
            server.stop();
        }
        // These singletons live as long as the process, which outlives a test's application.
        Field lbm = LocalBroadcastManager.class.getDeclaredField("mInstance");
        lbm.setAccessible(true);
        lbm.set(null, null);
        // Shuts the image loader down so the next test's application can initialise it again.
        ImageLoader.getInstance().destroy();
        // Clears the map location a test may have set by showing a place in TransitMapActivity.
        LocationHelper.getInstance().setLocation(LocationHelper.LocationType.MapLocation, null);
    }

    /**
     * Each line name is used as both route ID and line name, e.g. lines "73", "12" give two route
     * hints with routeID "73" and "12", in that order.
     */
    protected static TransitStop stop(String code, String name, String indicator, VehicleTypes mode, String... lines) {
        TransitStop stop = new TransitStop();
        stop.primaryCode = code;
        stop.name = name;
        stop.indicator = indicator;
        stop.stopMode = mode;
        for (String line : lines) {
            TransitStopRouteHint hint = new TransitStopRouteHint();
            hint.routeInfo = new TransitRouteInfo();
            hint.routeInfo.routeID = line;
            hint.routeInfo.lineName = line;
            stop.routes.add(hint);
        }
        return stop;
    }

    protected AppWidgetManager widgetManager() {
        return AppWidgetManager.getInstance(app);
    }

    protected int addWidget() {
        // Creates a BCAppWidgetProvider widget with the widget layout and returns its new id.
        return shadowOf(widgetManager()).createWidget(BCAppWidgetProvider.class, R.layout.widget);
    }

    protected View widgetView(int widgetId) {
        return shadowOf(widgetManager()).getViewFor(widgetId);
    }

    protected String widgetText(int widgetId, int viewId) {
        return ((TextView) widgetView(widgetId).findViewById(viewId)).getText().toString();
    }

    /** The arrival rows of the widget as "id | destination | time". */
    protected List<String> rows(int id) {
        // Reads the rows in display order; each row must contain all three labels, whose texts are
        // joined with " | ".
        ViewGroup container = widgetView(id).findViewById(R.id.widget_arrivalscontainer);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            rows.add(((TextView) container.getChildAt(i).findViewById(R.id.widget_bus_name)).getText() + " | "
                    + ((TextView) container.getChildAt(i).findViewById(R.id.widget_bus_dest)).getText() + " | "
                    + ((TextView) container.getChildAt(i).findViewById(R.id.widget_bus_time)).getText());
        }
        return rows;
    }

    /** Taps a view of the widget and runs what the tap starts. */
    protected void click(int widgetId, int viewId) {
        widgetView(widgetId).findViewById(viewId).performClick();
        // Idling delivers what the click posted to the main thread before the started services are
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Runs the services that were started, as Android would, until none is left. */
    protected void runStartedServices() {
        Intent intent;
        // Loops because one service run may start another; it ends once no started intent is left.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Any intent not for AppWidgetService is run as ResourceStatusFetcherService, the only
            // other service this loop handles.
            if (intent.getComponent().getClassName().equals(AppWidgetService.class.getName())) {
                Robolectric.buildService(AppWidgetService.class, intent).create().startCommand(0, 1);
            } else {
                Robolectric.buildService(ResourceStatusFetcherService.class, intent).create().startCommand(0, 1);
            }
            // Idling after each service lets its posted work and local broadcasts be handled
            // before the next intent is taken.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 200 tries with a 25 ms sleep each allow about five seconds; the main looper is idled
        // before every check so results posted from background threads get delivered.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(25);
        }
        fail("condition not met in time");
    }
}
