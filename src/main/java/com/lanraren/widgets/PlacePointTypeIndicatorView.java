package com.lanraren.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lanraren.buschecker.R;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.TransitStop;

/**
 * Shows which kind of place point a row holds: a stop or another place.
 */
public class PlacePointTypeIndicatorView extends ImageView {

    public PlacePointTypeIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacePoint(PlacePoint placePoint) {
        setImageResource(placePoint instanceof TransitStop ? R.drawable.ic_stop : R.drawable.ic_place);
    }
}
