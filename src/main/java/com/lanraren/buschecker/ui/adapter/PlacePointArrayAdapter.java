/*
 * Backs a list of PlacePoint items, each drawn into a bus_stop_row view through a holder kept in
 * the row's tag. setPlacePoints replaces the whole contents. The stop-only labels (indicator,
 * direction, route names) are filled for TransitStop items and blanked for other places.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;

import java.util.List;

/**
 * Place points shown in bus stop rows.
 */
public class PlacePointArrayAdapter extends ArrayAdapter<PlacePoint> {

    public PlacePointArrayAdapter(Context context) {
        super(context, R.layout.bus_stop_row);
    }

    public void clearPlacePoints() {
        clear();
    }

    public void setPlacePoints(List<PlacePoint> placePoints) {
        clear();
        addAll(placePoints);
    }

    public void reload() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one; only newly inflated rows get a holder,
        // so the tag of every row this adapter builds holds a BusStopRowHolder.
        View rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.bus_stop_row, parent, false);
            rowView.setTag(new BusStopRowHolder(rowView));
        }
        BusStopRowHolder holder = (BusStopRowHolder) rowView.getTag();
        PlacePoint placePoint = getItem(position);

        holder.pointTypeIndicator.setPlacePoint(placePoint);
        holder.nameLabel.setText(placePoint.name);
        TransitStop stop = placePoint instanceof TransitStop ? (TransitStop) placePoint : null;
        // Blanking matters on recycled rows: without it, a place row would keep the text of a stop
        // previously bound to the same view.
        holder.indicatorLabel.setText(stop != null ? stop.getIndicator() : "");
        holder.towardsLabel.setText(stop != null ? stop.getDirectionName() : "");
        // Route names joined with ", ", e.g. "73, N73, 12".
        holder.routesLabel.setText(stop != null ? TextUtils.join(", ", stop.getRouteNames()) : "");
        return rowView;
    }
}
