/*
 * Lets the user type a place name, shows matching place points from a web search in a list, and
 * reports the tapped point to the host activity through a listener interface. Typing is debounced:
 * each text change stores the trimmed text and posts message 123 again, 234 ms later, to a
 * main-thread handler, so a search runs only after a pause. A search needs at least minSearchChars
 * characters; shorter text cancels any running fetch and clears the list. Each search uses a fresh
 * fetcher, and the previous one is cancelled and unregistered first. The search is centred on the
 * other end of the current directions request or on the map location. On start the box can be
 * prefilled from the active unlocked place point, which searches at once.
 */
package com.lanraren.buschecker.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanraren.android.common.util.LogConfig;
import com.lanraren.android.widgets.ClearableEditTextWithSearch;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.R;
import com.lanraren.buschecker.datamodel.v2.DirectionsRequest;
import com.lanraren.buschecker.datamodel.v2.PlacePoint;
import com.lanraren.buschecker.datamodel.v2.PlacePointList;
import com.lanraren.buschecker.location.LocationHelper;
import com.lanraren.buschecker.providers.PlacePointSearchListener;
import com.lanraren.buschecker.providers.PlacePointSearchWebFetcher;
import com.lanraren.buschecker.ui.adapter.PlacePointArrayAdapter;
import com.lanraren.ui.BaseFragment;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.ref.WeakReference;

public class PlacePointAutocompleteFragment extends BaseFragment implements PlacePointSearchListener {

    static final String TAG = "PlacePointAutocomplete";

    ClearableEditTextWithSearch searchEditText;
    private ListView matchList;
    private PlacePointArrayAdapter adapter;
    private PlacePointSearchWebFetcher searchWebFetcher;
    private String searchText;
    //control frequency of searches as they are expensive
    Handler handler;
    /**
     * Read from the application in onCreateView before the first searchIfNeeded call there.
     */
    private int minSearchChars;

    PlacePointAutocompleteFragmentListener listener;

    private View attributionLayout;
    TextView attributionTextView;
    ImageView attributionImageView;

    /**
     * Returns null when no directions request is current.
     */
    private static PlacePoint getActivePlacePoint() {
        DirectionsRequest req = MyApplication.instance
                .getDataSource().getDirectionsManager().getCurrentRequest();
        PlacePoint activePlacePoint = null;
        if (req != null) {
            activePlacePoint = req.getActivePlacePoint();
        }
        return activePlacePoint;
    }

    /**
     * Returns the opposite end of the request from the one being edited. Editing the destination
     * anchors on the origin, and editing anything else anchors on the destination, so results come
     * from near the other end of the trip.
     */
    private static PlacePoint getSearchAnchorPoint() {
        DirectionsRequest req = MyApplication.instance
                .getDataSource().getDirectionsManager().getCurrentRequest();

        PlacePoint result = null;
        if (req != null) {
            if (req.getActiveDirection() == DirectionsRequest.ActiveDirection.destination) {
                result = req.origin;
            } else {
                result = req.destination;
            }
        }
        return result;
    }

    /**
     * The adapter is null after onDestroyView, so it is checked. The attribution layout is not
     * checked, so this must run only while the view exists.
     */
    private void clearResults() {
        if (adapter != null) {
            adapter.clearPlacePoints();
        }
        attributionLayout.setVisibility(View.GONE);
    }

    /**
     * With minSearchChars 3, "ab" cancels the pending fetch and clears the list, while "abc"
     * starts a search. searchText must already have been set through setSearchText.
     */
    private void searchIfNeeded() {
        if (searchText.length() >= this.minSearchChars) {
            performSearch();
        } else {
            //NOTE: no search cancels
            cancelSearch();
            clearResults();
        }
    }

    @Override
    public void onDestroyView() {
        // The fetch and any pending debounce message are stopped before the list and adapter are
        // dropped. Otherwise a late result or delayed search would reach views that are gone.
        cancelSearch();
        handler.removeMessages(123);
        matchList.setOnItemClickListener(null);
        matchList.setAdapter(null);
        matchList = null;
        adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that item clicks after detach are not forwarded to the old activity.
        listener = null;
    }

    /**
     * Keeps at most one registered fetcher. The old one is cancelled and unregistered first, so
     * its late results cannot overwrite the newer query's.
     */
    void startSearchFetcher() {
        cancelSearch();
        searchWebFetcher = MyApplication.instance
                .getDataProvider().getNewPlacePointSearchWebFetcher();
        searchWebFetcher.addPlacePointSearchWebFetcherListener(this);
    }

    void cancelSearch() {
        if (searchWebFetcher != null) {
            searchWebFetcher.cancel();
            searchWebFetcher.removePlacePointSearchWebFetcherListener(this);
            searchWebFetcher = null;
        }
    }

    /**
     * Empty text does nothing. If neither a request end nor a map location is known, the LatLng
     * passed on stays null.
     */
    void performSearch() {
        if (!TextUtils.isEmpty(searchText)) {
            startSearchFetcher();

            //latlng is passed in to get results in the area we are interested in
            PlacePoint anchorPoint = getSearchAnchorPoint();
            LatLng searchBasisLatLng = anchorPoint != null ? anchorPoint.getLatLng() : null;
            //Note if orig/dest has not yet been set, use current map location to centre search at
            if (searchBasisLatLng == null) {
                Location l = LocationHelper.getInstance().getLocation(LocationHelper.LocationType.MapLocation);
                if (l != null) {
                    searchBasisLatLng = new LatLng(l.getLatitude(), l.getLongitude());
                }
            }

            searchWebFetcher.getSearchResults(searchText, searchBasisLatLng);
        }
    }

    //Only used to prefill the search box on startup
    public static PlacePoint getUnlockedActivePlacePoint(Context context) {
        PlacePoint activePlacePoint = getActivePlacePoint();
        if (activePlacePoint == null) {
            return null;
        }

        if (LocationHelper.isUserLocation(activePlacePoint)) {
            return null;
        }

        if (!activePlacePoint.isUnlocked()) {
            activePlacePoint = null;
        }
        return activePlacePoint;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.place_point_autocomplete_fragment, container, false);

        attributionLayout = view.findViewById(R.id.attributionLayout);
        attributionTextView = attributionLayout.findViewById(R.id.attributionTextView);
        attributionImageView = attributionLayout.findViewById(R.id.attributionImageView);

        TextView cancelButton = view.findViewById(R.id.autocompleteCancelButton);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                }
        );

        //Place Edit text
        PlacePoint activePlacePoint = getUnlockedActivePlacePoint(getActivity());
        // The prefill text is set before the text watcher is attached, so it posts no debounce
        // message. The search for it is started directly further down instead.
        bindSearchEditText(activePlacePoint, view);

        //List
        matchList = view.findViewById(R.id.matchList);
        adapter = new PlacePointArrayAdapter(getActivity());
        // With no prefill there are no results yet, so the attribution area starts hidden.
        if (activePlacePoint == null) {
            clearResults();
        }
        matchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int pos, long id) {
                PlacePoint pp = adapter.getItem(pos);
                if (listener != null) {
                    listener.onPlacePointSelected(PlacePointAutocompleteFragment.this, pp);
                }
            }
        });
        matchList.setAdapter(adapter);

        // Must be read before searchIfNeeded below. Otherwise the field would still be 0 and any
        // prefill length would pass.
        minSearchChars = MyApplication.instance.getMinSearchChars();
        if (activePlacePoint != null) {
            setSearchText(activePlacePoint.name);
            searchIfNeeded();
        }

        // Created after the watcher is attached. That is enough because the watcher fires only on
        // later edits, not on the prefill.
        handler = new SearchHandler(this);

        return view;
    }

    private void setSearchText(String s) {
        // A null string becomes "" so length checks never fail. For example, "  Kings " becomes
        // "Kings".
        searchText = s != null ? s.trim() : "";
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener, or attaching fails with a clear
            // message.
            listener = (PlacePointAutocompleteFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PlacePointAutocompleteFragmentListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 16 reloads the list's data when that activity returns RESULT_OK.
            case 16:
                if (Activity.RESULT_OK == resultCode) {
                    adapter.reload();
                }
                break;
        }
    }

    private void bindSearchEditText(PlacePoint activePlacePoint, View view) {
        searchEditText = view.findViewById(R.id.autocompleteEditText);

        if (activePlacePoint != null && !TextUtils.isEmpty(activePlacePoint.name)) {
            searchEditText.setText(activePlacePoint.name);
        }

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing three characters 100 ms apart removes the earlier messages each time.
                // Only one search fires, 234 ms after the last keystroke.
                setSearchText(s.toString());
                handler.removeMessages(123);
                handler.sendEmptyMessageDelayed(123, 234);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        searchEditText.requestFocus();
        // Asks for focus again after the first layout pass, then removes the listener so this runs
        // once. Below Jelly Bean only the older removal method exists.
        searchEditText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                searchEditText.requestFocus();
                int sdk = android.os.Build.VERSION.SDK_INT;
                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    searchEditText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    searchEditText.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

    }

    //Debounces search requests typed into the edit box
    static class SearchHandler extends Handler {

        /**
         * Weak, so a pending message does not keep a destroyed fragment alive. A cleared reference
         * just skips the search.
         */
        private final WeakReference<PlacePointAutocompleteFragment> fragmentRef;

        SearchHandler(PlacePointAutocompleteFragment fragment) {
            // Bound to the main looper, so searchIfNeeded and the view changes it leads to run on
            // the UI thread.
            super(Looper.getMainLooper());
            fragmentRef = new WeakReference<PlacePointAutocompleteFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 123:
                    PlacePointAutocompleteFragment fragment = fragmentRef.get();
                    if (fragment != null) {
                        fragment.searchIfNeeded();
                    }
                    break;
            }

        }
    }

    /**
     * onPlacePointSelected is called when a list item is tapped, with this fragment and the chosen
     * point.
     */
    public interface PlacePointAutocompleteFragmentListener {
        void onSearchEditTextReady(PlacePointAutocompleteFragment f, ClearableEditTextWithSearch editText);

        void onPlacePointSelected(PlacePointAutocompleteFragment f, PlacePoint placePoint);
    }

    @Override
    public void onPlacePointSearchResults(Object requester, PlacePointList results) {
        // A null result changes nothing on screen. It is logged only when LogConfig.RELEASE is
        // true.
        if (results == null) {
            if (LogConfig.RELEASE) {
                Log.e(TAG, "Invalid PlacePointList returned by search");
            }
        } else {

            // Results can arrive after the fragment is removed, when its views and adapter are
            // gone.
            if (!isAdded()) {
                //fall out before getting NPEs later
                return;
            }

            attributionLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(results.sourceName)) {
                attributionTextView.setText("");
            } else {
                attributionTextView.setText(results.sourceName);
            }
            // The icon stays hidden until the image loader completes, so a stale icon never shows
            // next to new source text.
            attributionImageView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(results.sourceIconURL)) {
                ImageLoader.getInstance().displayImage(results.sourceIconURL, attributionImageView, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @SuppressWarnings("deprecation")
                    @Override
                    public void onLoadingComplete(String url, View v, Bitmap bitmap) {
                        ImageView iv = (ImageView) v;
                        // A failed load of a non-empty URL shows a bundled drawable at 15 dp high,
                        // with width kept to its aspect ratio. A 300×60 drawable at density 2
                        // becomes 30 px high and 150 px wide.
                        if (!TextUtils.isEmpty(url) && bitmap == null) {
                            Drawable d = iv.getResources().getDrawable(R.drawable.google_maps_powered);
                            iv.setImageDrawable(d);

                            ViewGroup.LayoutParams lp = iv.getLayoutParams();
                            double ar = d.getIntrinsicWidth() / (double) d.getIntrinsicHeight();
                            lp.height = (int) (15 * iv.getResources().getDisplayMetrics().density);
                            lp.width = (int) (lp.height * ar);
                            iv.setLayoutParams(lp);
                            iv.setVisibility(View.VISIBLE);
                        } else if (bitmap == null) {
                            Drawable d = iv.getResources().getDrawable(R.drawable.google_maps_powered);
                            iv.setImageDrawable(d);
                            iv.setVisibility(View.VISIBLE);
                        } else {
                            // The loader has already set the bitmap, so only visibility changes.
                            iv.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }

            // The adapter is null once the view is destroyed.
            if (adapter != null) {
                adapter.setPlacePoints(results.placePoints);
            }
        }
    }

    @Override
    public void onPlacePointSearchError(Object requester, String reason) {
    }	

}
