/*
 * Map screen that shows recent flashes around a selected location and the distance to the nearest
 * one. onCreate reads builder arguments and then saved state. onViewCreated attaches a
 * FlashOverlay and wires the cloud and radar toggles, whose combination picks the map layer. While
 * resumed, the fragment polls FlashRequest every 20 seconds, passing lastUpdate so each response
 * continues from the previous one. One Handler carries both the polling and the 2-second distance
 * count animation. onPause removes all of its callbacks and cancels requests tagged with this
 * fragment.
 */
package com.jaldavia.app.flash;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.InjectView;

import ch.hsr.geohash.GeoHash;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.FlashRequest;
import com.jaldavia.app.billing.InAppBillingUtil;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.maps.MapFragment;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashResponse;
import com.jaldavia.app.model.Map;
import com.jaldavia.app.util.UnitsUtil;
import com.jaldavia.app.volley.GlobalRequestQueue;

import java.util.List;

import org.osmdroid.util.GeoPoint;

import rx.Subscription;
import rx.functions.Action1;

public class FlashFragment extends MapFragment {

    /**
     * The host activity must implement this, because getContract casts getActivity and throws
     * ClassCastException otherwise.
     */
    public interface FlashFragmentContract {
        void showHelp();
    }

    private FlashFragmentContract getContract() {
        return (FlashFragmentContract) getActivity();
    }

    @SuppressWarnings("unused") @InjectView(R.id.toggle_clouds) protected CheckBox mToggleClouds;
    @SuppressWarnings("unused") @InjectView(R.id.toggle_radar) protected CheckBox mToggleRadar;
    @SuppressWarnings("unused") @InjectView(R.id.flash_button) View mFlashButton;
    @SuppressWarnings("unused") @InjectView(R.id.banner_container) ViewGroup mBannerContainer;

    private FlashOverlay flashOverlay;
    /**
     * Whole kilometres. refreshDistanceText animates the text from previousDistance to
     * currentDistance.
     */
    private int currentDistance;
    private int previousDistance;
    TextView alertText;
    private Subscription billingSubscription;
    boolean showRadar;
    boolean showClouds;
    String layer = null;
    JaldaViaLocation selectedLocation;
    boolean showLocationSelector = true;

    /**
     * The update value of the last response, sent with the next request. It is reset to 0 in
     * onResume when older than five minutes.
     */
    private long lastUpdate = 0;

    /**
     * Shared by the polling runnable and distanceUpdater, so stopUpdates clears both with one
     * call.
     */
    private Handler handler = new Handler();
    private DecelerateInterpolator interpolator = new DecelerateInterpolator(2);
    private long animationStart = 0;

    /**
     * Kept as one instance so removeCallbacks can drop a pending animation frame before posting
     * the next.
     */
    private Runnable distanceUpdater = new Runnable() {
        @Override public void run() {
            refreshDistanceText();
        }
    };

    private int layoutResId;

    /**
     * Lets subclasses supply a different layout; the public constructor uses fragment_flash.
     */
    @SuppressLint("ValidFragment") protected FlashFragment(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public FlashFragment() {
        this(R.layout.fragment_flash);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are applied before saved state, so a restored selectedLocation overrides the
        // one passed in. injectArguments throws IllegalStateException when no arguments were set,
        // so the fragment must be created with setArguments, as FlashFragmentBuilder.build does.
        FlashFragmentBuilder.injectArguments(this);
        FlashFragmentState.restoreState(this, savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (selectedLocation != null) {
            postLocationSelected(selectedLocation);
        }
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        FlashFragmentState.saveState(this, outState);
    }

    @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(layoutResId, container, false);
    }

    @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new overlay is made for every view, because onDestroyView clears the overlay list and
        // drops this reference.
        flashOverlay = new FlashOverlay(getActivity());
        flashOverlay.setRingsVisible(true);
        flashOverlay.setPointerVisible(true);
        if (selectedLocation != null) {
            flashOverlay.setLocation(selectedLocation.latitude, selectedLocation.longitude);
        }
        mapView.getOverlays().add(flashOverlay);

        ((ImageView) mFlashButton.findViewById(R.id.icon)).setImageResource(R.drawable.ic_flash);
        ((TextView) mFlashButton.findViewById(R.id.button_title)).setText(R.string.flash_title);
        alertText = (TextView) mFlashButton.findViewById(R.id.alert_text);
        alertText.setText(R.string.no_flash_detected);
        mFlashButton.setBackgroundResource(R.drawable.splash_inactive_background);
        ViewCompat.setElevation(mFlashButton, getResources().getDimension(R.dimen.default_elevation));

        // Uses the layer name restored from state, or null when neither toggle was on.
        loadMap(layer);

        mToggleRadar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showRadar = isChecked;
                updateLayer();
            }
        });

        mToggleClouds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                showClouds = isChecked;
                updateLayer();
            }
        });

        mFlashButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (selectedLocation != null) {
                    showLocationName(selectedLocation);
                }
            }
        });
        setLocationButtonVisible(showLocationSelector);
        cancelAnimation(true);
    }

    /**
     * Maps the two toggles to a layer name: both on gives "radcloud", clouds only "sat", radar
     * only "rad", neither null.
     */
    private void updateLayer() {
        if (showClouds && showRadar) {
            layer = "radcloud";
        } else if (showClouds) {
            layer = "sat";
        } else if (showRadar) {
            layer = "rad";
        } else {
            layer = null;
        }
        loadMap(layer);
        mapView.invalidate();
    }

    @Override public void onDestroyView() {
        // Removes every overlay on the map, not only flashOverlay.
        mapView.getOverlays().clear();
        flashOverlay = null;
        super.onDestroyView();
    }

    @Override public void onResume() {
        // Refresh location name
        if (selectedLocation != null) {
            showLocationName(selectedLocation);
        }
        super.onResume();
        // Only use last update time if it was recently
        if (System.currentTimeMillis() - lastUpdate > 300000) {
            lastUpdate = 0;
        }

        // Ads show when there are no pending purchases or the check fails, and are hidden when a
        // purchase is pending. The subscription is kept for onPause.
        billingSubscription = new InAppBillingUtil().hasPendingPurchases(getContext()).a(new Action1<Boolean>() {
                    @Override public void call(Boolean hasPending) {
                        if (!hasPending) {
                            showAds();
                        } else {
                            hideAds();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        showAds();
                    }
                });
        // Starts the polling chain, which scheduleUpdate keeps going until stopUpdates.
        fetchFlashes();
    }

    @Override public void onPause() {
        super.onPause();
        stopUpdates();
        billingSubscription.q_();
    }

    private void showAds() {
        // A banner is added only when the container is empty, so repeated resumes do not stack
        // banners.
        if (mBannerContainer.getChildCount() == 0) {
            mBannerContainer.addView(
                    Ads.createBannerView(getActivity(), Ads.createRequestBuilder(null, null).build(), mBannerContainer, R.string.zone_flash_atf,
                            adState));
        }
    }

    private void hideAds() {
        mBannerContainer.removeAllViews();
    }

    // Only the most recent layer is kept
    @Override protected void showLayers(int i) {
        // The layers list is trimmed in place to its last element before the superclass shows it.
        if (!layers.isEmpty()) {
            Map.Layer layer = layers.get(layers.size() - 1);
            layers.clear();
            layers.add(layer);
        }
        super.showLayers(i);
    }

    @Override protected void refreshMap() {
        // Restarts the animated overlay at frame 0.
        animatedOverlay.setFrame(0);
    }

    private void fetchFlashes() {
        FlashRequest request = new FlashRequest(lastUpdate, new Response.Listener<FlashResponse>() {
            @Override public void onResponse(FlashResponse response) {
                handleResponse(response);
            }

            public void handleResponse(FlashResponse response) {
                lastUpdate = response.update;
                // An empty response leaves the overlay and distance untouched but still schedules
                // the next poll.
                if (!response.flashes.isEmpty()) {
                    groupFlashes(response.flashes);
                    // Grouping runs first, so the 5-second spread uses the grouped count. For
                    // example, 10 flashes give 500 ms steps at offsets 0 to 4500, and 3 give 1666
                    // ms by integer division. The list is non-empty here, so there is no division
                    // by zero.
                    long frameLength = 5000 / response.flashes.size();
                    for (int i = 0; i < response.flashes.size(); i++) {
                        Flash flash = response.flashes.get(i);
                        flashOverlay.addFlash(flash.latitude, flash.longitude, i * frameLength);
                    }
                    flashOverlay.markNearestFlash(false);
                    updateDistance(flashOverlay.getNearestDistance());
                    mapView.invalidate();
                }
                // The next poll is scheduled after success and after error alike, so each request
                // starts only after the previous one finished.
                scheduleUpdate();
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                Log.e("FlashFragment", "Error updating flash", error);
                scheduleUpdate();
            }
        });

        createHttpClient();

        // The tag lets cancelAll(this) in stopUpdates find this request.
        request.setTag(this);
        GlobalRequestQueue.getRequestQueue().a(request);
    }

    // Keeps one flash per geohash cell; finer cells at higher zoom levels
    private void groupFlashes(List<Flash> flashList) {
        // Precision by zoom: below 6 gives 3 characters, 6 gives 4, 7 to 8 gives 5, and 9 or more
        // gives 6. When several flashes share a cell, the later one in the list overwrites the
        // earlier one. The list is rebuilt in place in the map's own order, not the input order.
        int geoHashSize = 3;
        if (mapView.getZoomLevel() >= 9) {
            geoHashSize = 6;
        } else if (mapView.getZoomLevel() >= 7) {
            geoHashSize = 5;
        } else if (mapView.getZoomLevel() >= 6) {
            geoHashSize = 4;
        }
        ArrayMap<String, Flash> grouped = new ArrayMap<>(flashList.size());
        for (Flash flash : flashList) {
            String key = GeoHash.b(flash.latitude, flash.longitude, geoHashSize);
            grouped.put(key, flash);
        }
        flashList.clear();
        flashList.addAll(grouped.values());
    }

    // Hook for subclasses, called before each flash request is queued
    protected void createHttpClient() {

    }

    private void updateDistance(float distance) {
        // Distances are truncated to whole kilometres, so anything under 1 km leaves the text and
        // background unchanged. Up to 10 km uses the active background, 11 to 30 the warning one,
        // and more the inactive one; for example, 25400 m gives 25, which is a warning.
        int kilometers = (int) (distance / 1000f);
        if (kilometers > 0) {
            previousDistance = currentDistance;
            currentDistance = kilometers;
            if (kilometers <= 10) {
                mFlashButton.setBackgroundResource(R.drawable.splash_active_background);
            } else if (kilometers <= 30) {
                mFlashButton.setBackgroundResource(R.drawable.splash_warning_background);
            } else {
                mFlashButton.setBackgroundResource(R.drawable.splash_inactive_background);
            }

            // Restarts the 2-second count from the moment the distance changed.
            animationStart = SystemClock.elapsedRealtime();
            refreshDistanceText();
        }
    }

    private void refreshDistanceText() {
        // Ensures at most one frame is pending, whether this call came from updateDistance or from
        // the runnable itself.
        handler.removeCallbacks(distanceUpdater);
        long elapsed = SystemClock.elapsedRealtime() - animationStart;

        long duration = 2000;
        int delta = currentDistance - previousDistance;

        if (elapsed < duration) {
            // With a decelerate factor of 2 the progress is 1 - (1 - t)^4. Going from 40 to 10, at
            // 1 s t = 0.5 gives 0.9375, so 40 - 30 × 0.9375 = 11.875 km, which is converted to the
            // display unit and truncated.
            float progress = interpolator.getInterpolation((float) elapsed / duration);
            int d = (int) UnitsUtil.distanceUnit.convert(previousDistance + delta * progress);
            alertText.setText(getString(R.string.flash_distance, d, formatUnit(UnitsUtil.distanceUnit.getLabel())));

            // Re-posts itself every 16 ms until the 2 seconds are over, then the final branch
            // writes the exact value.
            handler.postDelayed(distanceUpdater, 16);
        } else {
            int d = (int) UnitsUtil.distanceUnit.convert(currentDistance);
            alertText.setText(getString(R.string.flash_distance, d, formatUnit(UnitsUtil.distanceUnit.getLabel())));
        }
    }

    private void scheduleUpdate() {
        // The hook runs before the 20-second delayed fetch is posted.
        onUpdateScheduled();
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                fetchFlashes();
            }
        }, 20000);
    }

    // Hook for subclasses, called whenever the next update is scheduled
    protected void onUpdateScheduled() {

    }

    private void stopUpdates() {
        // Passing null removes every pending callback, ending both the polling and any running
        // animation.
        handler.removeCallbacksAndMessages(null);
        GlobalRequestQueue.getRequestQueue().cancelAll(this);
    }

    @Override protected void showLocationName(final JaldaViaLocation location) {
        super.showLocationName(location);

        // Zooms to 9 only on the first selection, so a later selection keeps the user's zoom.
        if (selectedLocation == null) {
            mapView.getController().setZoom(9);
        }
        // Posted to the map view so the move runs on its message queue, after work already queued
        // there.
        mapView.post(new Runnable() {
            @Override public void run() {
                mapView.getController().animateTo(new GeoPoint(location.latitude, location.longitude));
            }
        });
        selectedLocation = location;
        flashOverlay.setLocation(location.latitude, location.longitude);
        // The nearest flash is recomputed against the new location, so the distance text and
        // background follow the selection.
        flashOverlay.markNearestFlash(true);
        updateDistance(flashOverlay.getNearestDistance());
    }

    @Override protected void applyMapMetadata(Map mapInfo) {
        super.applyMapMetadata(mapInfo);
        mapView.setScrollableAreaLimit(null);
        // Caps zooming at the layer's maximum and pulls the current zoom back down if it is
        // already above it.
        mapView.setMaxZoomLevel(mapInfo.metadata.maxZoom);
        if (mapView.getZoomLevel(true) > mapInfo.metadata.maxZoom) {
            mapView.getController().setZoom(mapInfo.metadata.maxZoom);
        }
        // Removing and re-adding moves flashOverlay to the end of the overlay list, after any
        // overlays added before it.
        mapView.getOverlays().remove(flashOverlay);
        mapView.getOverlays().add(flashOverlay);
    }

    @Override protected int defaultZoomLevel() {
        return 9;
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.flash, menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Help is delegated to the host through the contract; every other item goes to the
            // superclass.
            case R.id.menu_help:
                getContract().showHelp();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
