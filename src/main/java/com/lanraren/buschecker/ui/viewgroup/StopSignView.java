/*
 * Concrete stop sign that inflates the bussign layout into itself, finds its labels and flag
 * image, and applies the font preference. It then fills in the stop's name, indicator, direction
 * and flag, and hosts a RouteSelectorView in the routes container. Route taps travel from that
 * selector to this view as its RouteSelectionListener, then on to the FilterListeners held by the
 * base class.
 */
package com.lanraren.buschecker.ui.viewgroup;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanraren.android.widgets.AutoResizeTextView;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.TransitStop;
import com.lanraren.buschecker.util.Fonts;
import com.lanraren.buscheckerlite.R;

import java.util.ArrayList;

public class StopSignView extends BaseStopSignView{

    RouteSelectorView routesView;
    LinearLayout routesContainer;

    TextView indicatorText;
    AutoResizeTextView nameText;
    AutoResizeTextView destinationText;

    ImageView flagImage;

    ArrayList<FilterListener> filterListeners = new ArrayList<>();

    public StopSignView(Context context, TransitStop stop) {
        super(context,stop);

        this.context = context;
        this.stop = stop;

        // Inflate main view.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.bussign,this);

        // The order matters: configureText and bindStopData use the fields that bindViews sets,
        // and setupRoutes needs routesContainer.
        bindViews(view);
        configureText();
        bindStopData();
        setupRoutes();
    }

    void bindViews(View view){

        // Get flagImage container views we need to manipulate.
        routesContainer = view.findViewById(com.lanraren.buscheckerlite.R.id.bussign_routesContainer);

        flagImage = view.findViewById(com.lanraren.buscheckerlite.R.id.ivBusStopTopFlag);

        // Get label views.
        indicatorText = view.findViewById(com.lanraren.buscheckerlite.R.id.lblStopIndicator);

        nameText = view.findViewById(com.lanraren.buscheckerlite.R.id.lblStopName);
        destinationText = view.findViewById(com.lanraren.buscheckerlite.R.id.lblStopDestination);

    }

    void configureText(){

        SharedPreferences prefs = MyApplication.instance.getPreferences();
        // The preference is read as a string. "0", which is also the default when the preference
        // is unset, gives the name and destination the sign typeface; any other value leaves the
        // layout's font.
        String fontOption = prefs.getString("bus_stop_sign_font", "0");

        if(fontOption.equals("0")){
            destinationText.setTypeface(Fonts.getSignTypeface());
            nameText.setTypeface(Fonts.getSignTypeface());
        }

        nameText.setMinTextSize(10);
        destinationText.setMinTextSize(10);
    }

    void bindStopData(){
        nameText.setText(stop.getNicknameOrName());
        indicatorText.setText(stop.getIndicator());

        // An empty or null direction hides the destination label with GONE, so it takes no space
        // in the layout.
        if(TextUtils.isEmpty(stop.getDirectionName())){
            destinationText.setVisibility(View.GONE);
        }
        else{
            destinationText.setText(stop.getDirectionName());
        }

        int flagID = MyApplication.instance.getDataProvider().getResourceIDForBusStopFlag(stop);
        flagImage.setImageDrawable(getResources().getDrawable(flagID));
    }


    /**
     * Returns the laid-out height, so it is 0 until the view has gone through layout.
     */
    public int getFlagHeight(){
        return this.flagImage.getHeight();
    }

    public void setFilteredRoutesList(ArrayList<String> filteredRouteNames) {
        this.routesView.setRoutesSelected(filteredRouteNames);
    }

    void setupRoutes(){
        this.routesView = new RouteSelectorView(routesContainer.getContext(),stop);
        this.routesView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        // Registering this view links selector taps to the base class's onRoutesSelected, which
        // passes them on to the FilterListeners.
        this.routesView.addListener(this);

        // Views already in the container are removed, so only this selector remains.
        routesContainer.removeAllViews();
        routesContainer.addView(this.routesView);
    }



}
