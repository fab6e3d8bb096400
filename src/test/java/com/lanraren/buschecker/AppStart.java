/*
 * Starts a TransitServer on a free port and points the app's server URL preference at it before
 * any screen is built. It then drives the launcher activity and follows the intent it starts to
 * build TransitMapActivity. Next it creates a widget through the shadow AppWidgetManager and runs
 * the AppWidgetService start queued during that creation. The text and images of both view trees
 * are printed.
 */
package com.lanraren.buschecker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.buschecker.providers.DataProvider;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.activity.ValidationActivity;
import com.lanraren.buschecker.widget.AppWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;
import java.time.Clock;

import transitserver.TransitServer;

/**
 * Starts the app under Robolectric, its host here, with the transit server stand-in of stubs/
 * running: creates the Application, opens the launcher activity, adds a home-screen widget as a
 * launcher would, and prints what the screen and the widget show. Not a test: README names the
 * command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TransitServer server = new TransitServer(Paths.get("stubs/transitserver/transit-data.txt"), Clock.systemDefaultZone());
        // Port 0 lets the server pick a free port; the port it returns goes into the URL.
        int port = server.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the URL is stored before any activity or service reads
        // it.
        MyApplication.instance.getPreferences().edit()
                .putString(DataProvider.PREF_SERVER_URL, "http://127.0.0.1:" + port + "/").commit();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, ValidationActivity.class);
        ValidationActivity launcher = Robolectric.buildActivity(ValidationActivity.class, launch).setup().get();
        // The intent ValidationActivity started carries no "placepoint" extra, so the map screen
        // opens with no place shown.
        Intent opened = shadowOf(launcher).getNextStartedActivity();
        TransitMapActivity screen = Robolectric.buildActivity(TransitMapActivity.class, opened).setup().get();
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "  ");

        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(BCAppWidgetProvider.class, R.layout.widget);
        // The service intent queued while the widget was created is taken and run by hand, since
        // Robolectric only records started services.
        Intent update = shadowOf(app).getNextStartedService();
        // startId 1 is the id the service later passes to stopSelf.
        Robolectric.buildService(AppWidgetService.class, update).create().startCommand(0, 1);
        System.out.println("== Home-screen widget " + widgetId);
        print(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId), "  ");
        server.stop();
    }

    private static void print(View view, String indent) {
        // Hidden or gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Prints non-empty text views, images that have a drawable (marked when disabled), and
        // recurses into groups; any other view prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            System.out.println(indent + "ImageView" + (view.isEnabled() ? "" : " (disabled)"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
