/*
 * Shows a stop's routes as a grid of tappable squares and reports selection changes. Each tap
 * toggles that route in the RouteSquareAdapter, and then every registered RouteSelectionListener
 * receives the adapter's selected list. setRoutesSelected pushes a selection in from outside
 * without notifying listeners.
 */
package com.lanraren.buschecker.ui.viewgroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.ui.adapter.RouteSquareAdapter;
import com.lanraren.widgets.ExpandableHeightGridView;

import java.util.ArrayList;

public class RouteSelectorView extends LinearLayout implements AdapterView.OnItemClickListener {

    TransitStop stop;
    ArrayList<RouteSelectionListener> listeners = new ArrayList<RouteSelectionListener>();

    RouteSquareAdapter adapter;

    public RouteSelectorView(Context context, TransitStop stop) {
        super(context);

        this.stop = stop;

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View childView = layoutInflater.inflate(R.layout.busroutesgrid,this);


        ExpandableHeightGridView fGridView = childView.findViewById(R.id.routesGridView);
        fGridView.setExpanded(true);

        adapter = new RouteSquareAdapter(getContext(),stop.getRouteSummaries());
        fGridView.setAdapter(adapter);
        fGridView.setOnItemClickListener(this);
    }

    private void notifyListeners(ArrayList<String> filteredRoutes){
        for(RouteSelectionListener listener : listeners){
            listener.onRoutesSelected(filteredRoutes);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // The grid position doubles as an index into getRouteNames(), so a position past its end
        // would throw.
        String routeName = stop.getRouteNames().get(position);
        adapter.toggleRoute(routeName);

        // Listeners receive the adapter's own selectedRoutes list object, passed as is, not a new
        // list.
        notifyListeners(adapter.selectedRoutes);
    }

    public void setRoutesSelected(ArrayList<String> filteredRouteNames) {
        // A null selection becomes an empty list before it reaches the adapter.
        if(filteredRouteNames == null){
            filteredRouteNames = new ArrayList<>();
        }

        adapter.setSelectedRoutes(filteredRouteNames);
    }

    public void addListener(RouteSelectionListener listener){
        // Adding the same listener again is ignored, so each listener is notified once per tap.
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }
}
