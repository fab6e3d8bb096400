/*
 * Tests the square RouteSquareAdapter builds for a single route from a route ID, a line name and
 * colour strings. The first test checks line name formatting, the colours taken from the route,
 * and the fallbacks when a colour is bad or missing. The second runs with the en-rGB resource
 * qualifiers and checks the images chosen for particular route IDs by reading one pixel.
 */
package com.lanraren.buschecker.ui.adapter;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.TestSupport;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

public class RouteSquareAdapterTest extends TestSupport {

    private View square(String routeID, String lineName, String lineColor, String lineTextColor) {
        TransitStopRouteHint hint = new TransitStopRouteHint();
        hint.routeInfo = new TransitRouteInfo();
        hint.routeInfo.routeID = routeID;
        hint.routeInfo.lineName = lineName;
        hint.routeInfo.lineColor = lineColor;
        hint.routeInfo.lineTextColor = lineTextColor;
        ArrayList<TransitStopRouteHint> routes = new ArrayList<>();
        routes.add(hint);
        // Each call builds a new one-route adapter and returns the view for position 0, with no
        // recycled view and a null parent.
        return new RouteSquareAdapter(app, routes).getView(0, null, null);
    }

    private static TextView label(View square, int id) {
        return square.findViewById(id);
    }

    @Test
    public void squaresTakeTheLineColoursAndALongNameLabel() {
        // " n73" shows as "N73" in the normal name label, in white text on the 0xFFCE312D
        // background parsed from "CE312D".
        View square = square("73", " n73", "CE312D", "FFFFFF");
        assertEquals("N73", label(square, R.id.routesquare_lblName).getText().toString());
        assertEquals(View.VISIBLE, label(square, R.id.routesquare_lblName).getVisibility());
        assertEquals(Color.WHITE, label(square, R.id.routesquare_lblName).getCurrentTextColor());
        assertEquals(0xFFCE312D, ((ColorDrawable) square.findViewById(R.id.routesquare_bgcolorView).getBackground()).getColor());

        // For "N207" the name is shown in the long name label and the normal label is gone; the
        // unparseable background "bad" gives transparent and the null text colour gives black.
        View longName = square("TEMP207", "N207", "bad", null);
        assertEquals("N207", label(longName, R.id.routesquare_lblLongName).getText().toString());
        assertEquals(View.GONE, label(longName, R.id.routesquare_lblName).getVisibility());
        assertEquals(Color.BLACK, label(longName, R.id.routesquare_lblLongName).getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) longName.findViewById(R.id.routesquare_bgcolorView).getBackground()).getColor());
    }

    private static int imageColour(View square) {
        // Reads the top-left pixel of the square's background image, which must be a
        // BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) square.findViewById(R.id.routesquare_bgimage)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void withTheNightImagesNightRoutesGetTheirOwnAndTemporaryOnesAreGrey() {
        View night = square("N73", "N73", "1C3F94", "FFFFFF");
        View temporary = square("TEMP12", "12", "E0E0E0", "000000");

        // Route ID "N73" yields an image whose top-left pixel is rgb(159, 183, 232); "TEMP12"
        // yields a white pixel and grey text although its route gives "000000".
        assertEquals(Color.rgb(159, 183, 232), imageColour(night));
        assertEquals(Color.WHITE, imageColour(temporary));
        assertEquals(Color.GRAY, label(temporary, R.id.routesquare_lblName).getCurrentTextColor());
    }
}
