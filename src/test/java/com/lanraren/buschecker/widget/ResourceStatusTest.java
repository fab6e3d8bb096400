/*
 * Checks the widget's board for a bike dock. widgetFor saves a dock flagged with hasResourceStatus
 * as a favourite, adds a widget, runs the services it started and taps the arrivals area; each
 * test then waits for rows or for the error text.
 */
package com.lanraren.buschecker.widget;

import static org.junit.Assert.assertEquals;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.TestSupport;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.datamodel.v2.VehicleTypes;
import com.lanraren.buschecker.favorites.FavoritesManager;

import org.junit.Test;

import java.util.List;

public class ResourceStatusTest extends TestSupport {

    private int widgetFor(String code) {
        TransitStop dock = stop(code, "Park Road Dock", "", VehicleTypes.Bike);
        dock.hasResourceStatus = true;
        FavoritesManager.addFavoriteStop(app, dock);
        int id = addWidget();
        runStartedServices();
        click(id, R.id.widget_arrivalscontainer);
        return id;
    }

    @Test
    public void aDockShowsItsBikesAndSpacesFromTheJob() throws Exception {
        startServer(9, 0);
        int id = widgetFor("BK001");

        waitFor(() -> !rows(id).isEmpty());
        // Each row is the id, then the main and secondary labels joined by " - ", then the count.
        assertEquals(List.of("Bikes | Bikes available - read at 08:30 | 3", "Spaces | Free spaces - read at 08:30 | 17"),
                rows(id));
    }

    @Test
    public void aFailedStatusFetchAsksForATapToRefresh() throws Exception {
        startServer(9, 0);
        int id = widgetFor("BK404");

        waitFor(() -> widgetText(id, R.id.widget_lblMessage).equals(app.getString(R.string.widget_error_tap_to_refresh)));
    }
}
