/*
 * Base for views that draw a stop sign for one TransitStop and pass route selections outward. A
 * selection arriving through onRoutesSelected goes unchanged to each FilterListener added with
 * addFilterListener, in the order they were added. Subclasses supply the flag height and how a
 * route list chosen elsewhere is shown.
 */
package com.lanraren.buschecker.ui.viewgroup;

import android.content.Context;
import android.widget.LinearLayout;

import com.lanraren.buschecker.datamodel.v2.TransitStop;

import java.util.ArrayList;

public abstract class BaseStopSignView  extends LinearLayout  implements RouteSelectionListener {

    protected Context context;
    protected TransitStop stop;
    /**
     * A listener added twice is kept twice and notified twice, unlike
     * RouteSelectorView.addListener.
     */
    ArrayList<FilterListener> listeners = new ArrayList<FilterListener>();

    public BaseStopSignView(Context context, TransitStop stop) {
        super(context);
        this.context = context;
        this.stop = stop;
    }

    /**
     * Returns the height of the flag image at the top of the bus stop sign.
     */
    public abstract int getFlagHeight();

    @Override
    public void onRoutesSelected(ArrayList<String> filteredRoutes) {
        notifyFilterListeners(filteredRoutes);
    }

    public abstract void setFilteredRoutesList(ArrayList<String> filteredRouteNames);

    public void addFilterListener(FilterListener listener) {
        listeners.add(listener);
    }

    protected void notifyFilterListeners(ArrayList<String> filteredRoutes){
        for(FilterListener listener : listeners){
            listener.onFilterChanged(filteredRoutes);
        }
    }
}
