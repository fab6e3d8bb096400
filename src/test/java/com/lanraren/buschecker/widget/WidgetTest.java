/*
 * Checks what the widget's billboard shows: which favourite it holds, whether the previous and
 * next buttons are enabled, what a tap opens, the expired-trial message and how an index past the
 * last favourite is handled. Every test saves its favourites or flags before addWidget, then runs
 * the services the widget started so its views are filled.
 */
package com.lanraren.buschecker.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.lanraren.buschecker.BCAppWidgetProvider;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.R;
import com.lanraren.buschecker.TestSupport;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.favorites.FavoritesManager;
import com.lanraren.buschecker.ui.activity.TransitMapActivity;
import com.lanraren.buschecker.ui.activity.ValidationActivity;

import org.junit.Test;

public class WidgetTest extends TestSupport {

    private void addTwoFavourites() {
        FavoritesManager.addFavoriteStop(app, stop("490001", "Park Road", "A", VehicleTypes.Bus, "73"));
        FavoritesManager.addFavoriteStop(app, stop("910001", "Central Station", "", VehicleTypes.Train, "RC"));
    }

    @Test
    public void billboardShowsTheFirstFavouriteAndATapOpensIt() {
        addTwoFavourites();
        int id = addWidget();
        runStartedServices();

        View view = widgetView(id);
        // A stop with an indicator is named with it in parentheses; the station, with an empty
        // indicator, shows its bare name.
        assertEquals("Park Road (A)", widgetText(id, R.id.widget_lblStopName));
        assertEquals(app.getString(R.string.widget_tap_for_times), widgetText(id, R.id.widget_lblMessage));
        assertNotNull(((ImageView) view.findViewById(R.id.widget_stopIcon)).getDrawable());
        // On the first of two favourites only the next button is enabled.
        assertFalse(view.findViewById(R.id.widget_btnPrev).isEnabled());
        assertTrue(view.findViewById(R.id.widget_btnNext).isEnabled());

        view.findViewById(R.id.widget_lblStopName).performClick();
        // The tap starts TransitMapActivity with the shown stop as the serializable extra
        // "placepoint".
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TransitMapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("490001", ((TransitStop) opened.getSerializableExtra("placepoint")).primaryCode);
    }

    @Test
    public void withoutFavouritesItAsksForOneAndATapOpensTheApp() {
        int id = addWidget();
        runStartedServices();

        View view = widgetView(id);
        // With no favourites the name is empty and both buttons are off, and a tap on the arrivals
        // area opens ValidationActivity instead.
        assertEquals(app.getString(R.string.widget_add_faves), widgetText(id, R.id.widget_lblMessage));
        assertEquals("", widgetText(id, R.id.widget_lblStopName));
        assertFalse(view.findViewById(R.id.widget_btnPrev).isEnabled());
        assertFalse(view.findViewById(R.id.widget_btnNext).isEnabled());

        view.findViewById(R.id.widget_arrivalscontainer).performClick();
        assertEquals(ValidationActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void expiredTrialShowsItsMessage() {
        addTwoFavourites();
        // commit writes the flag at once, before the widget is added and reads it.
        MyApplication.instance.getPreferences().edit().putBoolean("bc_invalid", true).commit();
        int id = addWidget();
        runStartedServices();

        assertEquals(app.getString(R.string.trial_expired_dialog_title), widgetText(id, R.id.widget_lblMessage));
    }

    @Test
    public void nextThenPreviousMoveAmongTheFavourites() {
        addTwoFavourites();
        int id = addWidget();
        runStartedServices();

        click(id, R.id.widget_btnNext);
        assertEquals("Central Station", widgetText(id, R.id.widget_lblStopName));
        assertTrue(widgetView(id).findViewById(R.id.widget_btnPrev).isEnabled());
        // On the last favourite the buttons flip: previous on, next off.
        assertFalse(widgetView(id).findViewById(R.id.widget_btnNext).isEnabled());

        click(id, R.id.widget_btnPrev);
        assertEquals("Park Road (A)", widgetText(id, R.id.widget_lblStopName));
    }

    @Test
    public void anIndexPastTheLastFavouriteShowsTheFirstAndIsReset() {
        addTwoFavourites();
        int id = addWidget();
        runStartedServices();

        // Two clicks of next with two favourites ask for index 2, one past the last; the widget
        // shows the first stop and stores index 0 again.
        click(id, R.id.widget_btnNext);
        click(id, R.id.widget_btnNext);

        assertEquals("Park Road (A)", widgetText(id, R.id.widget_lblStopName));
        assertEquals(0, BCAppWidgetProvider.getStopIndex(app, id));
    }
}
