/*
 * Looks up the widgets of one bus stop row by resource id, once per inflated row view, and keeps
 * them in final fields so list code can reach them without searching the view tree again on every
 * bind. All fields are set in the constructor and never reassigned. A field is null when the row
 * layout has no view with that id, because findViewById returns null then.
 */
package com.lanraren.buschecker.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.buschecker.R;
import com.lanraren.widgets.PlacePointTypeIndicatorView;

public class BusStopRowHolder {

    protected final PlacePointTypeIndicatorView pointTypeIndicator;
    protected final FrameLayout markerColumn;
    protected final TextView nameLabel;
    protected final TextView towardsLabel;
    protected final TextView routesLabel;
    protected final TextView indicatorLabel;
    protected final EditText stopNameEditText;
    protected final TextView distanceLabel;
    protected final ImageView routesButton;
    protected final ImageView deleteButton;
    protected final ViewGroup textLabels;
    protected final ViewGroup editButtons;
    protected final ImageView dragHandle;
    protected final ImageView disabledDragHandle;

    /**
     * rowView must be the inflated row layout itself, since every lookup below searches only its
     * subtree.
     */
    public BusStopRowHolder(View rowView) {

        this.pointTypeIndicator = rowView.findViewById(R.id.placePointIcon);
        this.markerColumn = rowView.findViewById(R.id.busstoprow_markercolumn);
        this.nameLabel = rowView.findViewById(R.id.busstoprow_name);
        this.towardsLabel = rowView.findViewById(R.id.busstoprow_towards);
        this.routesLabel = rowView.findViewById(R.id.busstoprow_routes);
        this.indicatorLabel = rowView.findViewById(R.id.busstoprow_indicator);
        this.distanceLabel = rowView.findViewById(R.id.busstoprow_lblDistance);
        this.routesButton = rowView.findViewById(R.id.busstoprow_btnRoutes);
        this.deleteButton = rowView.findViewById(R.id.busstoprow_btnDelete);
        // Two separate handle views are looked up, dslv_handle and disabledDslvHandle, and each is
        // kept in its own field.
        this.dragHandle = rowView.findViewById(R.id.dslv_handle);
        this.editButtons = rowView.findViewById(R.id.busstoprow_editButtons);
        this.textLabels = rowView.findViewById(R.id.busstoprow_textLabels);
        this.stopNameEditText = rowView.findViewById(R.id.busstoprow_stopNameEditText);
        this.disabledDragHandle = rowView.findViewById(R.id.disabledDslvHandle);

    }

}
