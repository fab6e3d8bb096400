package com.lanraren.buschecker.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.buschecker.R;
import com.lanraren.widgets.PlacePointTypeIndicatorView;

/**
 * Caches the child views of a bus stop row so each inflated row is searched only once. Fields are
 * final and are set from the row passed to the constructor.
 */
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
     * Each findViewById returns null when the row layout lacks that id. Every field must therefore
     * exist in any layout passed here before it is used.
     */
    public BusStopRowHolder(View rowView) {

        this.pointTypeIndicator = (PlacePointTypeIndicatorView) rowView.findViewById(R.id.placePointIcon);
        this.markerColumn = (FrameLayout) rowView.findViewById(R.id.busstoprow_markercolumn);
        this.nameLabel = (TextView) rowView.findViewById(R.id.busstoprow_name);
        this.towardsLabel = (TextView) rowView.findViewById(R.id.busstoprow_towards);
        this.routesLabel = (TextView) rowView.findViewById(R.id.busstoprow_routes);
        this.indicatorLabel = (TextView) rowView.findViewById(R.id.busstoprow_indicator);
        this.distanceLabel = (TextView) rowView.findViewById(R.id.busstoprow_lblDistance);
        this.routesButton = (ImageView) rowView.findViewById(R.id.busstoprow_btnRoutes);
        this.deleteButton = (ImageView) rowView.findViewById(R.id.busstoprow_btnDelete);
        // The enabled and disabled drag handles are separate views and are looked up
        // independently.
        this.dragHandle = (ImageView) rowView.findViewById(R.id.dslv_handle);
        this.editButtons = (ViewGroup) rowView.findViewById(R.id.busstoprow_editButtons);
        this.textLabels = (ViewGroup) rowView.findViewById(R.id.busstoprow_textLabels);
        this.stopNameEditText = (EditText) rowView.findViewById(R.id.busstoprow_stopNameEditText);
        this.disabledDragHandle = (ImageView) rowView.findViewById(R.id.disabledDslvHandle);

    }

}
