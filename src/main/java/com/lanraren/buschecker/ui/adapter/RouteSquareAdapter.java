/*
 * Shows each route hint as a square grid cell with the route's formatted line name. A name whose
 * length reaches a threshold goes in the long-name label; a shorter one goes in the auto-resizing
 * label. A boolean resource decides how the square is styled: either by a fixed square image, with
 * a separate image for names starting with "N", or by the route's own background and text colours.
 * A circle marks highlighted routes. Views are looked up once at inflation and kept in the row's
 * tag. Every bind sets each property it uses again, because recycled rows still carry the last
 * route's state.
 */
package com.lanraren.buschecker.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanraren.android.common.util.FormatUtils;
import com.lanraren.android.widgets.AutoResizeTextView;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.R;
import com.lanraren.buschecker.datamodel.v2.TransitRouteInfo;
import com.lanraren.buschecker.datamodel.v2.TransitStopRouteHint;

import java.util.ArrayList;

public class RouteSquareAdapter extends TransitRoutesAdapter {

	static class ViewHolder {
		protected AutoResizeTextView nameLabel;
		protected TextView longNameLabel;
		protected ImageView backgroundImage;
		protected ImageView circleImage;
		protected View backgroundColorView;
	}

	/**
	 * Holds 4 only until the constructor replaces it with the data provider's value. If the
	 * threshold is 4, a formatted name "12" stays in the short label and "X140" goes in the long
	 * one.
	 */
	int longNameThreshold = 4;
	private Context context;
	/**
	 * The same list is passed to the superclass. getView reads positions straight from it, so it
	 * must hold the elements the adapter counts.
	 */
	private final ArrayList<TransitStopRouteHint> routes;   
	
	public RouteSquareAdapter(Context context, ArrayList<TransitStopRouteHint> routes) {
		super(context, R.layout.route_square_layout, routes);
		this.context = context;   
		this.routes = routes;
		
		longNameThreshold = MyApplication.instance.getDataProvider().getBusRoutesGridLongRouteNameThreshold();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			//Check to see if the view is missing. If so we have to inflate one.
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.route_square_layout, null);
			//configure view holder
			ViewHolder viewHolder = new ViewHolder();

			viewHolder.nameLabel = rowView.findViewById(R.id.routesquare_lblName);
			viewHolder.longNameLabel = rowView.findViewById(R.id.routesquare_lblLongName);
			viewHolder.backgroundImage = rowView.findViewById(R.id.routesquare_bgimage);
			viewHolder.circleImage = rowView.findViewById(R.id.routesquare_circle);
			viewHolder.backgroundColorView = rowView.findViewById(R.id.routesquare_bgcolorView);

			// Sets the smallest size the auto-resizing label may shrink its text to when a short
			// name is squeezed into the square.
			viewHolder.nameLabel.setMinTextSize(5f);
			
			rowView.setTag(viewHolder);
		}
		// A recycled row already carries its holder in the tag, set when it was first inflated.
		final ViewHolder holder = (ViewHolder) rowView.getTag();  

		// routeInfo may be null. That case, like an empty line name, falls to the blanking branch
		// below.
		TransitRouteInfo info = routes.get(position).routeInfo;
		// Only routes with a non-empty line name fill the square; otherwise a recycled square is
		// emptied, as a new one is.
		if (info != null && !TextUtils.isEmpty(info.lineName)) {
			String busName = FormatUtils.formatLineName(info.lineName);

			// The comparison uses the formatted name, not the raw lineName, so formatting can move
			// a route between the two labels.
			boolean longNameLayout = busName.length() >= longNameThreshold;

			TextView busNameLabel = longNameLayout ? holder.longNameLabel : holder.nameLabel;

			if (longNameLayout) {
				holder.nameLabel.setVisibility(View.GONE);
				holder.longNameLabel.setVisibility(View.VISIBLE);
			} else {
				holder.nameLabel.setVisibility(View.VISIBLE);
				holder.longNameLabel.setVisibility(View.GONE);
			}

			busNameLabel.setText(busName);
			// Routes whose id starts with "TEMP" get grey text and all others black. In the
			// route-colour branch below, this colour is replaced by the route's own text colour.
			if (info.routeID.startsWith("TEMP")) {
				busNameLabel.setTextColor(Color.GRAY);    
			} else {
				busNameLabel.setTextColor(Color.BLACK);   
			}

			//Night buses get their own square image
			if (getContext().getResources().getBoolean(R.bool.displayOptions_showLondonSMSAdvice)) {

				// In this style the square image carries the look, so the colour layer is made
				// transparent, which also clears a colour left by a recycled row.
				holder.backgroundColorView.setBackgroundColor(Color.TRANSPARENT);

				if (busName.startsWith("N")) {
					holder.backgroundImage.setImageResource(R.drawable.route_square_night_src);
				} else {
					holder.backgroundImage.setImageResource(R.drawable.route_square_src);
				}
			} else {
				
				// parseColor returns null when a colour can't be parsed. The background then falls
				// back to transparent and the text to black.
				Integer backgroundColor = FormatUtils.parseColor(info.lineColor);
				if (backgroundColor == null) backgroundColor = Color.TRANSPARENT;
				holder.backgroundColorView.setBackgroundColor(backgroundColor);

				Integer lineTextColor = FormatUtils.parseColor(info.lineTextColor);
				if (lineTextColor == null) lineTextColor = Color.BLACK;
				
				// Both labels get the colour, so switching between short and long layout on a
				// recycled row keeps it right.
				holder.nameLabel.setTextColor(lineTextColor);
				holder.longNameLabel.setTextColor(lineTextColor);
			}

			// The superclass decides highlighting from the raw lineName, not the formatted one.
			if (isRouteHighlighted(info.lineName)) {
				holder.circleImage.setVisibility(View.VISIBLE);
			} else {
				holder.circleImage.setVisibility(View.INVISIBLE);
			}

		} else {
			// Both labels are emptied because either one may be the visible label left over from
			// the recycled row.
			holder.nameLabel.setText("");
			holder.longNameLabel.setText("");
			holder.backgroundImage.setImageDrawable(null);
			holder.backgroundColorView.setBackgroundColor(Color.TRANSPARENT);
			holder.circleImage.setVisibility(View.INVISIBLE);
		}
		return rowView;
	}

}
