/*
 * Callback that receives the list of route names chosen as a filter.
 */
package com.lanraren.buschecker.ui.viewgroup;

import java.util.ArrayList;

public interface FilterListener {

    public void onFilterChanged(ArrayList<String> filteredRoutes);

}
