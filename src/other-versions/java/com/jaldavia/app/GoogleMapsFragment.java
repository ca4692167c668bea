/*
 * Base fragment for a map screen. It hosts a SupportMapFragment, lays two URL tile layers on the
 * map, and leaves the screen-specific work to subclasses through refreshContent, onCameraMoving,
 * onCameraIdle, setHdEnabled, onLocationChanged and getTitleRes. Whenever the map is ready, a
 * forecast request is queued; both its success and its error start a zoom preload. The preload
 * steps the camera toward zoom 13 one map load at a time and is cut off after five seconds.
 * preloadState (0 idle, 1 running, 2 done) gates that preload, the content alpha and the
 * camera-idle work, which picks the HD or wide radar and publishes zoom changes through the static
 * zoomSubject. The ad banner is shown or hidden from a pending-purchase check made in C().
 */
package com.jaldavia.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.analytics.Analytics;
import com.jaldavia.app.api.MapRequest;
import com.jaldavia.app.billing.InAppBillingUtil;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.maps.events.SelectedLocationEvent;
import com.jaldavia.app.menu.MenuActivity;
import com.jaldavia.app.model.Map;
import com.jaldavia.app.settings.EditFavoritesActivity;
import com.jaldavia.app.util.FeedbackUtil;
import com.jaldavia.app.util.LocationUtil;
import com.jaldavia.app.volley.GlobalRequestQueue;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Subscription;
import rx.functions.Action1;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public abstract class GoogleMapsFragment extends Fragment implements OnMapReadyCallback, AnimateFragmentInterface {

    /**
     * Static, so every instance of every subclass publishes into the same subject. As a
     * BehaviorSubject it replays the latest map zoom to a new subscriber. Only updateZoomArea
     * emits, and only when the value changes.
     */
    public static final BehaviorSubject<Integer> zoomSubject = BehaviorSubject.create();
    /**
     * Together with NE_BOUNDS_CORNER this fixes the box that updateHdRadar measures the visible
     * map against. The HD radar stays on only while more than 65% of the view falls inside this
     * box.
     */
    protected static final LatLng SW_BOUNDS_CORNER = new LatLng(48.89527777777778, 0);
    protected static final LatLng NE_BOUNDS_CORNER = new LatLng(55.97361111111111, 10.856388888888889);
    protected AppCompatActivity activity;
    protected LocationUtil locationUtil;
    protected SupportMapFragment mapFragment;
    protected GoogleMap googleMap;
    protected Bitmap locationIcon;
    @InjectView
    protected TextView alertText;
    @InjectView
    protected TextView buttonTitle;
    @InjectView
    protected ImageView buttonIcon;
    @InjectView
    protected View infoButton;
    @InjectView
    protected CheckBox playPauseToggle;
    @InjectView
    protected FrameLayout content;
    @InjectView
    protected ProgressBar loadingProgressBar;
    @InjectView
    protected Button locationButton;
    @InjectView
    protected LinearLayout bannerContainer;

    /**
     * updateZoomArea searches this list in order and the first area whose bounds contain the point
     * wins. When none matches, the zoom values fall back to 0 and 7.
     */
    List<ZoomArea> zoomAreas = new ArrayList<>();
    /**
     * 0 means the zoom preload has not started, 1 that it is running, and 2 that it finished. The
     * camera-idle handling and the content alpha set in d(Bundle) act only at 2.
     */
    protected int preloadState = 0;
    /**
     * Starts true, so the first idle check that finds low coverage or an outside country flips it
     * and shows the switch toast.
     */
    protected boolean useHdRadar = true;

    private int defaultZoomValue = 0;
    private int fallbackZoom = 7;
    protected int currentZoomLevel = defaultZoomValue;
    /**
     * Starts at 0, so the first updateZoomArea call always differs and emits; with no matching
     * area, for example, it emits 7.
     */
    private int lastZoomLevel;
    private Toast toast;
    /**
     * Empty payload passed unchanged to every Ads call and to the banner factory.
     */
    protected byte[] adPayload = new byte[0];
    /**
     * Assigned in C() and used in D(), so D() expects an earlier C() on the same instance.
     */
    private Subscription b2bSubscription;
    /**
     * onMapReady sends this with caching off. The parsed response is cast but never read, and both
     * outcomes just start the zoom preload, so a failed forecast still lets the map finish
     * loading.
     */
    protected MapRequest forecastRequest = new MapRequest("forecast", new Response.Listener() {
        @Override
        public void onResponse(Object response) {
            handleResponse((Map) response);
        }

        public void handleResponse(final Map mapModel) {
            startZoomPreload();
        }
    }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            startZoomPreload();
        }
    });


    /**
     * Does nothing until a map exists. Example: with zoomAreas empty, currentZoomLevel becomes 0
     * and mapZoomLevel becomes 7; if lastZoomLevel is already 7, nothing is sent to zoomSubject.
     */
    protected void updateZoomArea(final LatLng latlng) {
        if (googleMap != null) {
            currentZoomLevel = defaultZoomValue;
            int mapZoomLevel = fallbackZoom;
            for (ZoomArea zoomArea : zoomAreas) {
                if (zoomArea.bounds.contains(latlng)) {
                    currentZoomLevel = zoomArea.zoomLevel;
                    mapZoomLevel = zoomArea.mapZoom;
                    Timber.a("zoom levels switched to: %d - %d (%s)", zoomArea.zoomLevel, zoomArea.mapZoom, zoomArea.areaName);
                    break;
                }
            }
            // Only changes are published, so repeated idles inside the same area do not emit
            // again.
            if (lastZoomLevel != mapZoomLevel) {
                lastZoomLevel = mapZoomLevel;
                GoogleMapsFragment.zoomSubject.onNext(mapZoomLevel);
            }

        }
    }

    @Override
    public void d() {
        super.d();
        // Reports the "flash" screen each time d() runs, after super.d().
        Analytics.trackScreen(getContext(), "flash");
    }

    @Override
    public void C() {
        super.C();
        // Removes any earlier banner so that the purchase check below decides afresh whether one
        // is added.
        bannerContainer.removeAllViews();

        // activity is read from m() again here, not only in d(Bundle).
        activity = (AppCompatActivity) m();
        FeedbackUtil.maybeShowFeedback(activity);

        // Check if we are connected to the internet. If not, show an error dialog.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the dialog's only button finishes
        // the hosting activity. The rest of this method still runs in the meantime.
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
            builder.a(R.string.no_internet_title);
            builder.b(getString(R.string.no_internet_message, getString(R.string.app_name)));
            builder.a(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    activity.finish();
                }
            });
            builder.c();
        }

        InAppBillingUtil b2bUtil = new InAppBillingUtil();
        // A false result (no pending purchases) adds the banner, true removes it, and an error
        // also adds it. Ads therefore show unless a pending purchase is confirmed.
        b2bSubscription = b2bUtil.hasPendingPurchases(activity)
                .a(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean pending) {
                        if (!pending) {
                            showAds();
                        } else {
                            hideAds();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showAds();
                    }
                });

        // When C() runs again with a map already set, onMapReady skips its setup for the same map
        // but queues the forecast request again. That reruns the zoom preload, or refreshes the
        // content if the preload is already done.
        if (googleMap != null) {
            onMapReady(googleMap);
        }

        Ads.resume(adPayload);
    }

    @Override
    public void D() {
        // Acts on the subscription that C() assigned, before the ads are paused and super.D()
        // runs.
        b2bSubscription.q_();

        Ads.pause(adPayload);

        super.D();
    }

    @Override
    public void E() {
        Ads.stop(adPayload);

        super.E();
    }

    @OnClick
    public void onSettings() {
        Analytics.trackScreen(getContext(), "settings");
        // The settings view's click listener, attached by the view injector, lands here and opens
        // MenuActivity from the stored activity.
        Intent i = new Intent(activity, MenuActivity.class);
        startActivity(i);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false, so container only supplies layout parameters and the returned
        // view is added by the fragment machinery.
        return inflater.inflate(R.layout.activity_google_maps, container, false);
    }

    @Override
    public void d(@Nullable Bundle savedInstanceState) {
        super.d(savedInstanceState);

        activity = (AppCompatActivity) m();
        locationUtil = new LocationUtil(activity);

        // The view fields, such as content, are read right below, so this call has to come before
        // them.
        ButterKnife.a(this, B());

        // A location passed under "location" in the hosting activity's intent is saved as the
        // selection before the map starts, so the first preload centres on it.
        final JaldaViaLocation location = activity.getIntent().getParcelableExtra("location");
        if (location != null) {
            locationUtil.saveSelectedLocation(location);
        }

        // Content stays invisible until the zoom preload has finished; an instance whose
        // preloadState is already 2 shows it at once.
        content.setAlpha((preloadState == 2) ? 1 : 0);

        setupLocationIcon();
        initMapFragment();
    }

    /**
     * The null check keeps a second call from adding another map fragment. This fragment becomes
     * that map fragment's OnMapReadyCallback.
     */
    private void initMapFragment() {
        FragmentManager fm = p();
        if (mapFragment == null) {
            // Create the map fragment and attach it to the map container.
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.a();
            ft.a(R.id.map_container, mapFragment);
            ft.c();
            mapFragment.a((OnMapReadyCallback) this);
        }
    }

    /**
     * Returns while a preload is running or when no location is known; the next forecast response
     * tries again.
     */
    protected void startZoomPreload() {
        if (preloadState == 1 || getCurrentLocation() == null) {
            return;
        }

        if (preloadState == 0) {
            preloadState = 1;
            content.setAlpha(0);
            loadingProgressBar.setVisibility(View.VISIBLE);
            loadingProgressBar.setIndeterminate(false);
            loadingProgressBar.setProgress(0);
            loadingProgressBar.setMax(getDefaultZoom());
            // The secondary progress is pinned at the maximum (13), while the primary progress
            // follows the zoom steps.
            loadingProgressBar.setSecondaryProgress(loadingProgressBar.getMax());

            // The chain starts from the value googleMap.c() returns and advances one zoom step per
            // map load.
            continueZoomPreload(googleMap.c());

            // After 5000 ms, if the chain has not reached state 2, null is passed to the same
            // googleMap.a overload that took the step callback. The preload then jumps straight to
            // the default zoom, which completes it.
            loadingProgressBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (preloadState != 2) {
                        googleMap.a((GoogleMap.OnMapLoadedCallback) null);
                        continueZoomPreload(getDefaultZoom());
                    }
                }
            }, 5000);
        } else {
            // Preload already finished, so only the subclass content is refreshed.
            refreshContent();
        }
    }

    /**
     * 13 is the preload target, the progress maximum and the value written into a location whose
     * zoomLevel is 0.
     */
    protected int getDefaultZoom() {
        return 13;
    }

    /**
     * Each call moves the camera to zoom, then hands googleMap.a a callback whose onMapLoaded
     * calls this method again with zoom + 1. Example: starting from 10, the camera visits 10, 11
     * and 12, and the call with 13 sets state 2 and refreshes the content. The five-second timer
     * in startZoomPreload also ends the chain.
     */
    private void continueZoomPreload(final float zoom) {
        if (zoom == getDefaultZoom()) {
            Timber.a("zoom preload done!");
            preloadState = 2;
            refreshContent();
        } else {
            Timber.a("zoom preload: %f", zoom);
            // move to this zoom level and continue with the next one once the map has loaded
            final LatLng latLng = getCurrentLocation().toLatLng();

            googleMap.b(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
            final float nextZoom = zoom + 1;
            loadingProgressBar.setProgress((int) (zoom - googleMap.c()));
            googleMap.a(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    continueZoomPreload(nextZoom);
                }
            });
        }
    }

    /**
     * locationIcon is filled only while it is null, so the ic_location drawable is converted at
     * most once per fragment instance.
     */
    private void setupLocationIcon() {
        // Sets up the icon for the current position.

        if (locationIcon == null) {
            locationIcon = drawableToBitmap(ContextCompat.getDrawable(activity, R.drawable.ic_location));
        }

        Paint color = new Paint();
        color.setColor(ContextCompat.getColor(activity, android.R.color.white));
        color.setTextSize(40);

        Paint paintImage = new Paint();
        paintImage.setAntiAlias(true);
        paintImage.setFilterBitmap(true);
        paintImage.setDither(true);
    }

    @Override
    public void onMapReady(final GoogleMap map) {
        // Setup runs only for a new map instance. A repeat call with the same map goes straight to
        // queuing the forecast request.
        if (googleMap != map) {
            googleMap = map;

            // The bar stays indeterminate until startZoomPreload turns it into a step counter.
            loadingProgressBar.setIndeterminate(true);
            infoButton.setVisibility(View.INVISIBLE);
            googleMap.e().b(false);
            googleMap.e().a(false);
            googleMap.a(13.0F);
            googleMap.a(0);

            // Each layer is an HDTileProvider wrapped around a 256-pixel UrlTileProvider. For zoom
            // z it asks the inner provider for the four tiles at z + 1 (x*2 or x*2+1 by y*2 or
            // y*2+1) and draws them into one 512-pixel PNG. It falls back to the inner tile at z
            // only when all four are missing.
            HDTileProvider baseTileProvider = new HDTileProvider(new UrlTileProvider(256, 256) {
                @Override
                public synchronized URL getTileUrl(int x, int y, int z) {
                    URL url = null;

                    try {
                        // Locale.US keeps the formatted numbers in ASCII digits whatever the
                        // device locale is. A malformed URL is printed and null is returned.
                        final String path = String.format(Locale.US, "https://tiles.example/styles/base-layer/%d/%d/%d.png", z, x, y);
                        url = new URL(path);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    return url;
                }
            });

            TileOverlayOptions baseOverlay = new TileOverlayOptions().a(baseTileProvider);
            baseOverlay.a(0.0F);
            baseOverlay.a(false);
            map.a(baseOverlay);

            HDTileProvider overlayTileProvider = new HDTileProvider(new UrlTileProvider(256, 256) {
                @Override
                public synchronized URL getTileUrl(int x, int y, int z) {
                    URL url = null;

                    try {
                        final String path = String.format(Locale.US, "https://tiles.example/styles/b2c-overlay/%d/%d/%d.png", z, x, y);
                        url = new URL(path);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    return url;
                }
            });

            // Built the same way as the base layer but from the overlay tile path, with 2.0F where
            // the base layer used 0.0F.
            TileOverlayOptions overlay = new TileOverlayOptions().a(overlayTileProvider);
            overlay.a(2.0F);
            overlay.a(false);
            map.a(overlay);

            // The HD choice, the zoom area and the subclass idle hook wait for state 2, so camera
            // moves made by the preload chain do not trigger them.
            map.a(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (preloadState == 2) {
                        updateHdRadar(map);
                        updateZoomArea(map.a().a);
                        GoogleMapsFragment.this.onCameraIdle();
                    }
                }
            });

            // Unlike the idle listener, this forwards every move start, including those made by
            // the preload.
            map.a(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int reason) {
                    onCameraMoving();
                }
            });

        }

        // Runs on every onMapReady call, including the re-entry from C(), and each response starts
        // or refreshes the zoom preload.
        forecastRequest.setShouldCache(false);
        GlobalRequestQueue.getInstance().add(forecastRequest);
    }

    /**
     * Does nothing without a location. Any country code other than "NL" or "BE" forces the wide
     * radar, while a null code goes on to the area test.
     */
    private void updateHdRadar(GoogleMap map) {
        final JaldaViaLocation currentLocation = getCurrentLocation();
        if (currentLocation != null) {
            final String countryCode = currentLocation.countryCode;
            if (countryCode != null && !countryCode.equals("NL") && !countryCode.equals("BE")) {
                // Always show the low resolution map for other countries
                if (useHdRadar) {
                    useHdRadar = false;
                    showHdSwitchToast();
                    setHdEnabled(useHdRadar);
                }

                return;
            }

            // Show the HD radar when more than 65% of the visible area is within the HD range
            LatLngBounds visibleBounds = map.d().a().e;
            double[] hdBounds = {
                    SW_BOUNDS_CORNER.b, SW_BOUNDS_CORNER.a, NE_BOUNDS_CORNER.b, NE_BOUNDS_CORNER.a
            };

            double[] mapBounds = {
                    visibleBounds.a.b, visibleBounds.a.a, visibleBounds.b.b, visibleBounds.b.a
            };

            // Each array holds a .b then an .a value for a lower point, then the same for an upper
            // point. The boxes must overlap on both axes, and the overlap takes the larger lower
            // value and the smaller upper value on each axis. Example: an HD box of 0..10 on both
            // axes and a view of 8..12 by 2..6 overlap by 2 × 4 = 8 out of 16, which is 50%. That
            // is not above 65, so HD turns off.
            double percentage = 0;
            if (hdBounds[2] > mapBounds[0] && hdBounds[0] < mapBounds[2] &&
                    hdBounds[3] > mapBounds[1] && hdBounds[1] < mapBounds[3]) {
                double[] intersectionBounds = {
                        hdBounds[0] > mapBounds[0] ? hdBounds[0] : mapBounds[0],
                        hdBounds[1] > mapBounds[1] ? hdBounds[1] : mapBounds[1],
                        hdBounds[2] < mapBounds[2] ? hdBounds[2] : mapBounds[2],
                        hdBounds[3] < mapBounds[3] ? hdBounds[3] : mapBounds[3]
                };
                final double hdSquare = (intersectionBounds[2] - intersectionBounds[0]) * (intersectionBounds[3] - intersectionBounds[1]);

                percentage = hdSquare * (100.0 / ((mapBounds[3] - mapBounds[1]) * (mapBounds[2] - mapBounds[0])));
            }

            // Exactly 65 or less turns HD off, and a view with no overlap stays at 0.
            boolean newUseHdRadar = percentage > 65;
            if (useHdRadar != newUseHdRadar) {
                // Flips only on a change, so the toast and setHdEnabled fire once per switch.
                useHdRadar = !useHdRadar;
                showHdSwitchToast();
                setHdEnabled(useHdRadar);
            }

        }
    }

    /**
     * Called after useHdRadar has been updated, so the message names the radar being switched to.
     */
    protected void showHdSwitchToast() {
        showToastRes(R.drawable.ic_hd_switch_icon,
                useHdRadar ? R.string.switching_to_benelux_hd_radar : R.string.switching_to_europe_radar,
                Toast.LENGTH_SHORT);
    }

    protected void showToastRes(@DrawableRes int iconRes, @StringRes int stringRes, int duration) {
        showToast(iconRes, getString(stringRes), duration);
    }

    @Override
    public void g(boolean isVisibleToUser) {
        // Hidden: any toast of ours is cancelled. Visible: the subclass content is refreshed.
        super.g(isVisibleToUser);

        if (!isVisibleToUser) {
            cancelToast();
        } else {
            refreshContent();
        }
    }

    /**
     * Returns without showing anything when there is no activity or z() is false. Any earlier
     * toast is cancelled first, so the toast field holds at most one live toast.
     */
    protected void showToast(@DrawableRes int iconRes, String string, int duration) {
        if (activity == null || !z()) {
            return;
        }

        cancelToast();

        toast = new Toast(activity.getApplicationContext());
        LayoutInflater inflater = activity.getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast, (ViewGroup) activity.findViewById(R.id.custom_toast_container));
        ImageView icon = ButterKnife.findById(layout, R.id.icon);
        TextView text = ButterKnife.findById(layout, R.id.text);
        icon.setImageResource(iconRes);
        text.setText(string);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(layout);
        toast.show();
    }

    private void cancelToast() {
        // Cancels only while the toast's view window is visible; a toast that has already gone is
        // left alone.
        if (toast != null && toast.getView().getWindowVisibility() == View.VISIBLE) {
            toast.cancel();
        }
    }

    private void showAds() {
        // The child-count check keeps repeated calls from stacking banners. The banner is built
        // with the subclass's getTitleRes().
        if (bannerContainer.getChildCount() == 0) {
            bannerContainer.addView(Ads.createBanner(activity, Ads.createRequestBuilder(null, null).build(), bannerContainer, getTitleRes(), adPayload));
        }
    }

    private void hideAds() {
        bannerContainer.removeAllViews();
    }

    /**
     * Called when the preload ends, when a preload request arrives after it has finished, and when
     * g(true) runs.
     */
    protected abstract void refreshContent();

    protected abstract void onCameraMoving();
    protected abstract void onCameraIdle();

    @StringRes
    protected abstract int getTitleRes();

    @OnClick
    public void onEditLocation() {
        // Request code 1 marks a result from the favorites editor, which onActivityResult handles.
        startActivityForResult(new Intent(activity, EditFavoritesActivity.class), 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for code 0 reopens the editor under code 1, whatever resultCode is. Only code
        // 1 with RESULT_OK changes the location.
        if (requestCode == 0) {
            startActivityForResult(new Intent(activity, EditFavoritesActivity.class), 1);
        } else if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            JaldaViaLocation location = data.getParcelableExtra("location");

            boolean isCurrentLocation = data.getBooleanExtra("is_current", false);

            // In current-location mode the saved selection is the CURRENT_LOCATION marker, while
            // the event still carries the returned location flagged true. getCurrentLocation later
            // resolves that marker through locationUtil.
            if (isCurrentLocation) {
                locationUtil.saveSelectedLocation(JaldaViaLocation.CURRENT_LOCATION);
                EventBus.a().e(new SelectedLocationEvent(location, true));
            } else {
                locationUtil.saveSelectedLocation(location);
                EventBus.a().e(new SelectedLocationEvent(location, false));
            }

            // The subclass hook runs after both the save and the event post.
            onLocationChanged();
        }
    }

    protected abstract void onLocationChanged();

    /**
     * True when we currently are in current location mode or false when we searched for a manual location.
     *
     * @return True if this is in current location or false when a manual location is chosen.
     */
    protected boolean isCurrentLocation() {
        // Before d(Bundle) creates locationUtil, this reports current-location mode.
        if (locationUtil != null) {
            final JaldaViaLocation selectedLocation = locationUtil.getSelectedLocation();
            return selectedLocation == null || selectedLocation.id.equals(JaldaViaLocation.CURRENT_LOCATION.id);
        } else {
            return true;
        }
    }

    /**
     * Returns the selected location, or the current location when nothing or the current location entry is selected.
     *
     * @return The location in use, or null;
     */
    public JaldaViaLocation getCurrentLocation() {
        // Returns null before d(Bundle) has created locationUtil, which makes startZoomPreload
        // return early.
        if (locationUtil == null) {
            return null;
        } else {
            JaldaViaLocation location = locationUtil.getSelectedLocation();
            if (location == null || location.id.equals(JaldaViaLocation.CURRENT_LOCATION.id)) {
                location = locationUtil.getCurrentLocation();
            }
            // A location may have a zoom level of 0; use the default zoom level then.
            if (location != null && location.zoomLevel == 0) {
                // Example: a stored location with zoomLevel 0 comes back with 13 written into that
                // same object.
                location.zoomLevel = getDefaultZoom();
            }
            return location;
        }
    }

    /**
     * A BitmapDrawable hands back its own bitmap; any other drawable is drawn onto a new ARGB_8888
     * bitmap of its intrinsic size.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Receives the new useHdRadar value right after the switch toast is shown.
     */
    protected abstract void setHdEnabled(boolean hdEnabled);

    /**
     * One rectangle for updateZoomArea. zoomLevel becomes currentZoomLevel, mapZoom is the value
     * zoomSubject publishes, and areaName is only passed to Timber.a.
     */
    private class ZoomArea {
        LatLngBounds bounds;
        int zoomLevel;
        int mapZoom;
        String areaName;
    }
}
