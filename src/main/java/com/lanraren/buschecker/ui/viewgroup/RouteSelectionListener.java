/*
 * Callback that receives the route names selected in a route grid.
 */
package com.lanraren.buschecker.ui.viewgroup;

import java.util.ArrayList;

public interface RouteSelectionListener {

    public void onRoutesSelected(ArrayList<String> filteredRoutes);

}
