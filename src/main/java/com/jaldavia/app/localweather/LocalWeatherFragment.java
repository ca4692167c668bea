/*
 * Fetches one location's LocationData with a Volley request and shows it through a
 * LocalWeatherAdapter, creating the adapter on the first response and feeding it later ones.
 * Arguments are read in onCreate, and a fixed geoId is loaded in onActivityCreated. Location
 * events reach the fragment only between onResume and onPause, and onPause also cancels its
 * pending requests. Favorite and splash/flash callbacks from the adapter are passed on to the
 * hosting activity, which must implement the matching interfaces.
 */
package com.jaldavia.app.localweather;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.ui.BaseListFragment;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import de.greenrobot.event.EventBus;

/**
 * Shows one location's weather as a list. The location comes from the geoId argument or, when none
 * was given, from JaldaViaLocation events.
 */
public class LocalWeatherFragment extends BaseListFragment implements LocalWeatherAdapter.FavoriteListener,
        LocalWeatherAdapter.SplashFlashListener {
    /**
     * Filled from the arguments by LocalWeatherFragmentBuilder.injectArguments; favorite stays
     * null when no favorite argument was set, and then the adapter adds no favorite row.
     */
    Ads.TargetZone targetZone;
    boolean showSplashFlash;
    int atfZone;
    Boolean favorite;
    int btfZone;
    String geoId;
    LocalWeatherAdapter adapter;
    private JaldaViaLocation location;
    private String lastGeoId;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        LocalWeatherFragmentBuilder.injectArguments(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (geoId != null)
            loadLocation(geoId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getListView().setDivider(null);
        getListView().setDividerHeight(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // registerSticky also delivers the most recently posted JaldaViaLocation right away, so a
        // location posted while the fragment was paused is still loaded.
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        // Cancels every queued request tagged with this fragment, so no response handler runs for
        // those requests after the pause.
        GlobalRequestQueue.get().cancelAll(this);
    }

    @SuppressWarnings("unused")
    public void onEvent(JaldaViaLocation location) {
        // A fixed geoId takes precedence; events are ignored when one is set.
        if (geoId == null)
            loadLocation(location.id);
    }

    private void loadLocation(String geoId) {
        // Remembered so onRefresh() reloads the same location.
        this.lastGeoId = geoId;

        LocationDataRequest locationDataRequest = new LocationDataRequest(geoId, new Response.Listener<LocationData>() {
            @Override
            public void onResponse(LocationData response) {
                showLocation(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("LocalWeatherFragment", "Error fetching location data", error);
                // On failure only the refresh indicator stops; the list keeps whatever it already
                // showed.
                refreshLayout.setRefreshing(false);
            }
        });
        // The fragment itself is the request tag, the same object passed to the request queue in
        // onPause().
        locationDataRequest.setTag(this);
        GlobalRequestQueue.get().add(locationDataRequest);
    }

    private void showLocation(LocationData response) {
        location = new JaldaViaLocation(response.geo);

        // The first response creates the adapter, and later ones go through setData. If getActivity() is
        // null the response is dropped and adapter stays null.
        if (adapter == null) {

            if (getActivity() == null)
                return;

            adapter = new LocalWeatherAdapter(getActivity(), null, response, showSplashFlash, targetZone, atfZone, btfZone,
                    favorite,
                    this, this,
                    refreshLayout);

            adapter.setAdsTag(adState);
            setListAdapter(adapter);
        } else {
            adapter.setData(response, showSplashFlash);
        }
        refreshLayout.setRefreshing(false);
    }


    /**
     * True when the fragment follows location events rather than a fixed geoId.
     */
    public boolean hasNoGeoId() {
        return geoId == null;
    }

    public String getGeoId() {
        return geoId;
    }

    @Override
    public void onFavoriteClick(boolean isSplashActive) {

    }


    /**
     * The activity must implement FavoriteContract; the location passed is the one built from the
     * latest response.
     */
    @Override
    public void onFavoriteToggled(boolean isChecked) {
        ((FavoriteContract) getActivity()).setFavorite(isChecked, location);
    }

    /**
     * Casts the activity to the contract, so an activity that does not implement it causes a
     * ClassCastException here.
     */
    @Override
    public void onSplashClick(JaldaViaLocation location) {
        ((LocalWeatherFragmentContract) getActivity()).onSplashClick(location);
    }

    @Override
    public void onFlashClick(JaldaViaLocation location) {
        ((LocalWeatherFragmentContract) getActivity()).onFlashClick(location);
    }

    /**
     * Reloads the last requested geoId, whether it came from the argument or from an event.
     */
    @Override
    public void onRefresh() {
        loadLocation(lastGeoId);
    }

    public interface LocalWeatherFragmentContract {
        public void onSplashClick(JaldaViaLocation location);
        public void onFlashClick(JaldaViaLocation location);
    }

}
