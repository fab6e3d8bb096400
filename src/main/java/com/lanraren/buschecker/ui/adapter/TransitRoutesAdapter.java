/*
 * Lists a stop's route hints and tracks a separate list of selected line names, matched by string.
 * Each change to the selection notifies the adapter, so the views are redrawn with their
 * highlight.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;

import java.util.ArrayList;

/**
 * A stop's routes with a selection of line names; a selected route is drawn highlighted.
 */
public class TransitRoutesAdapter extends ArrayAdapter<TransitStopRouteHint> {

    public ArrayList<String> selectedRoutes = new ArrayList<>();

    public TransitRoutesAdapter(Context context, int resource, ArrayList<TransitStopRouteHint> routes) {
        super(context, resource, routes);
    }

    public boolean isRouteHighlighted(String lineName) {
        return selectedRoutes.contains(lineName);
    }

    public void toggleRoute(String lineName) {
        // remove returns false when the name was absent, so one call both deselects a selected
        // line and selects a new one; toggling "73" twice leaves the list as it was.
        if (!selectedRoutes.remove(lineName)) {
            selectedRoutes.add(lineName);
        }
        notifyDataSetChanged();
    }

    public void setSelectedRoutes(ArrayList<String> lineNames) {
        // Copies the list, so later changes to the caller's list do not reach the selection.
        selectedRoutes = new ArrayList<>(lineNames);
        notifyDataSetChanged();
    }
}
