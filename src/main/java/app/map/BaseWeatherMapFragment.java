/*
 * Hosts a map screen that shows two cached tile layers, tracks whether the camera view lies mostly
 * inside a fixed latitude/longitude rectangle, and shows an ad below the map unless the user has a
 * subscription. onCreateView binds the views, and onActivityCreated reads preferences and the
 * selected location, then adds the child map fragment. That fragment's async callback, onMapReady,
 * sets up the tiles and the camera listeners. Camera-idle events drive updateMapState and
 * updateZoomForCenter, which report changes to subclasses through abstract hooks. onResume and
 * onStop register and unregister a subscription listener and clear ads. checkForUpdates forces a
 * reload through the subclass's loadWeather when 60 seconds have passed or the selected location
 * has changed.
 */
package app.map;

import app.ui.binding.FragmentMapOptionsBinding;

import app.jaldavia.shared.AnalyticsTracker;
import app.jaldavia.shared.FeedbackDialogs;
import app.jaldavia.shared.LocationPrefs;

import app.subscription.SubscriptionManager;
import app.subscription.SubscriptionState;

import app.ui.StatusDisplay;

import logging.Logger;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.androidmapsextensions.OnMapReadyCallback;
import com.androidmapsextensions.TileOverlayOptions;

import de.greenrobot.event.EventBus;

import app.zoom.ZoomController;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.TileProvider;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.WeatherDataRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.views.menu.MenuActivity;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public abstract class BaseWeatherMapFragment extends Fragment implements OnMapReadyCallback, SubscriptionManager.SubscriptionStateListener {
    /**
     * Default viewport rectangle. setUseAltBounds swaps in the ALT pair below, and
     * isViewportMostlyInBounds measures overlap against whichever pair southWest and northEast
     * currently hold.
     */
    public static final LatLng DEFAULT_SOUTH_WEST = new LatLng(48.89527777777778, 0), DEFAULT_NORTH_EAST = new LatLng(55.97361111111111, 10.856388888888889);
    public static final LatLng ALT_SOUTH_WEST = new LatLng(21.81, -57), ALT_NORTH_EAST = new LatLng(70.45, 60.84);
    /**
     * Shared zoom controller; it is only told a new level when the maximum zoom for the map center
     * changes.
     */
    public final ZoomController zoomController = ZoomController.getInstance();
    protected AppCompatActivity activity;
    protected CheckBox checkBox;
    protected ImageButton locateButton;
    protected TextView titleView;
    protected TextView subtitleView;
    protected Button editFavoritesButton;
    protected View footerView;
    protected ImageView imageView;
    protected ViewGroup adContainer;
    protected SupportMapFragment mapFragment;
    protected GoogleMap map;
    protected LocationPrefs locationPrefs;
    /**
     * Remembered camera zoom. It is restored from preferences in onActivityCreated, saved in
     * saveStateAndUnregister, reset to 7 when the location changes, and copied into any selected
     * location whose own zoomLevel is 0.
     */
    protected float zoomLevel = 7f;
    /**
     * Filled by applyMetaData; updateZoomForCenter uses the first area whose bounds contain the
     * center, so list order decides overlaps.
     */
    List<ZoomArea> zoomAreas = new ArrayList<>();
    public Toolbar toolbar;
    public LatLng southWest = DEFAULT_SOUTH_WEST, northEast = DEFAULT_NORTH_EAST;
    protected String weatherType = "forecast";
    protected String pendingId = null;
    /**
     * Camera-idle handling runs only while this is 2, and mapContainer is fully opaque only at 2.
     */
    protected int displayMode = 2;
    /**
     * Last in/out result reported to subclasses. It starts true, so the first check that finds the
     * view outside triggers a change.
     */
    protected boolean withinBounds = true;
    /**
     * Default zoom range, replaced by applyMetaData; currentMinZoom holds the minimum for the area
     * under the current center.
     */
    protected int minZoom = 0;
    protected int maxZoom = 7;
    protected int currentMinZoom = 0;
    protected FrameLayout mapContainer;
    protected ProgressBar progressBar;
    /**
     * Handle passed to Ads for creating, pausing, resuming and destroying the ad views.
     */
    protected byte[] adData = new byte[0];
    private ImageButton settingsButton;
    /**
     * Id of the location last loaded; checkForUpdates compares against it, and setting it to null
     * forces a reload.
     */
    private String lastLocationId;
    private FragmentMapOptionsBinding binding;
    /**
     * Last maximum zoom sent to zoomController, kept so repeated idle events with the same area do
     * not call it again.
     */
    private int currentZoom;
    private SharedPreferences preferences;
    private boolean useAltBounds = false;
    /**
     * False for 2000 ms after each resume, then true; passed to StatusDisplay with every status.
     */
    private boolean adsReady = false;
    /**
     * Stamped in saveStateAndUnregister. For example, a stop at time t followed by a resume at
     * t+30 s is not due for a refresh, while a resume at t+61 s is. A value of 0 makes a refresh
     * due at once.
     */
    private long lastRefreshTime = 0;
    /**
     * Swaps the "current" selection for the saved location. Unlike getSelectedLocation, a null
     * selection stays null here and zoomLevel is not filled in; the result is used only for the ad
     * request.
     */
    private JaldaViaLocation resolveLocation() {
        JaldaViaLocation selected = locationPrefs.getSelectedLocation();
        if (selected != null && "current".equals(selected.id)) {
            return locationPrefs.getSavedLocation();
        }
        return selected;
    }

    private void initPaints() {
        Paint textPaint = new Paint();
        textPaint.setColor(ContextCompat.getColor(activity, android.R.color.white));
        textPaint.setTextSize(40);

        Paint bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);
    }

    private void onLocateClick(View v) {
        refreshLocation(false);
    }

    /**
     * Reports the ad container's height to the subclass hook; it runs from a post so that the
     * height reflects the latest visibility change.
     */
    private void notifyAdHeight() {
        onAdHeightChanged(adContainer.getHeight());
    }

    private void onSettingsClick(View view) {
        openMenu();
    }

    private void onRefreshClick(View view) {
        forceRefresh();
    }

    private void onEditFavoritesClick(View view) {
        openEditFavorites();
    }

    /**
     * Success callback of WeatherDataRequest; the returned map is passed into the ad request.
     */
    private void onWeatherDataLoaded(Context context, Map data) {
        // Another request may have added its ad while this one was in flight.
        if (adContainer.getChildCount() == 0) {
            showAd(context, data);
        }
    }

    private static void logVolleyError(VolleyError e) {
        Logger.error(e.toString());
    }

    /**
     * isAdded guards getString, which needs an attached fragment. The listener hides the container
     * when loading fails and shows it when loading succeeds, and in both cases reports the new
     * height afterwards.
     */
    private void showAd(Context context, Map data) {
        if (isAdded()) {
            View adView = Ads.createAdViewWithListenerAndPadding(activity, Ads.createAdRequestWithoutContentUrl(context, getTargetZone(), null, data), adContainer, getString(getAdTextRes()), adData, new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Logger.error("Failed to load ad");
                    adContainer.setVisibility(View.GONE);
                    scheduleAdLayout();
                }

                @Override
                public void onAdLoaded() {
                    adContainer.setVisibility(View.VISIBLE);
                    scheduleAdLayout();
                }
            }, new Rect());
            adContainer.addView(adView);
        }
    }

    /**
     * Returns true only while the alt bounds are off and the location has a country code other
     * than NL or BE. A missing country code or a missing location counts as not foreign, and with
     * alt bounds on nothing is foreign.
     */
    private boolean isForeignLocation() {
        JaldaViaLocation location = getSelectedLocation();
        if (location == null) {
            return false;
        }
        return !useAltBounds && location.countryCode != null && !location.countryCode.equals("NL") && !location.countryCode.equals("BE");
    }

    /**
     * Due once more than 60,000 ms have passed since lastRefreshTime.
     */
    private boolean isRefreshDue() {
        return System.currentTimeMillis() - lastRefreshTime > TimeUnit.SECONDS.toMillis(60);
    }

    /**
     * Deferring through post lets the layout pass apply the new visibility before the height is
     * read.
     */
    private void scheduleAdLayout() {
        adContainer.post(this::notifyAdHeight);
    }

    /**
     * Records the "settings" screen for analytics only while attached, but starts the menu
     * activity either way.
     */
    private void openMenu() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            AnalyticsTracker.INSTANCE.setCurrentScreen(activity, "settings");
        }
        startActivity(new Intent(this.activity, MenuActivity.class));
    }

    /**
     * Emptying the container re-enables loadWeatherData and onWeatherDataLoaded, which only add an
     * ad to an empty container.
     */
    private void clearAds() {
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
        scheduleAdLayout();
    }

    /**
     * Records the id first, so the next checkForUpdates sees no location change; with no location
     * it does nothing.
     */
    private void refreshLocation(boolean force) {
        if (getSelectedLocation() == null) {
            return;
        }
        lastLocationId = getSelectedLocation().id;
        loadWeather(force);
    }

    /**
     * Adds the map host only once. commitAllowingStateLoss keeps the add from throwing if state
     * was already saved. getExtendedMapAsync later calls onMapReady.
     */
    private void addMapFragment() {
        FragmentManager fm = getChildFragmentManager();
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(R.id.map, mapFragment);
            fragmentTransaction.commitAllowingStateLoss();
            mapFragment.getExtendedMapAsync(this);
        }
    }

    /**
     * Acts only while no ad is shown and a context exists. Without a location it requests an ad
     * with no data; otherwise it fetches weather data and adds the ad in the callback.
     */
    private void loadWeatherData(JaldaViaLocation location) {
        Context context = getContext();
        if (adContainer.getChildCount() == 0 && context != null) {
            if (location == null) {
                showAd(context, null);
                return;
            }
            WeatherDataRequest weatherDataRequest = new WeatherDataRequest(location.id, data -> onWeatherDataLoaded(context, data), BaseWeatherMapFragment::logVolleyError);
            GlobalRequestQueue.get().add(weatherDataRequest);
        }
    }

    protected abstract Ads.TargetZone getTargetZone();

    protected abstract int getAdTextRes();

    /**
     * Overridable; the base returns the camera target, which the idle listener measures against
     * the selected location.
     */
    protected LatLng getVisibleCenter(GoogleMap map) {
        return map.getCameraPosition().target;
    }

    /**
     * Returns null until locationPrefs exists. A null or "current" selection falls back to the
     * saved location. A zoomLevel of 0 is overwritten on the returned object with this fragment's
     * zoomLevel.
     */
    @Nullable
    public JaldaViaLocation getSelectedLocation() {
        if (locationPrefs == null) {
            return null;
        }
        JaldaViaLocation selected = locationPrefs.getSelectedLocation();
        if (selected == null || selected.id.equals(JaldaViaLocation.CURRENT_LOCATION.id)) {
            selected = locationPrefs.getSavedLocation();
        }
        if (selected != null) {
            if (selected.zoomLevel == 0) {
                selected.zoomLevel = zoomLevel;
            }
        }
        return selected;
    }

    protected abstract String getTitle();

    protected void refresh() {
        loadWeather(true);
    }

    public abstract void loadWeather(boolean refresh);

    /**
     * True while prefs are not set up yet, while nothing is selected, or when the "current" entry
     * is selected.
     */
    protected boolean isCurrentLocation() {
        if (locationPrefs == null) {
            return true;
        }
        JaldaViaLocation location = locationPrefs.getSelectedLocation();
        return location == null || location.id.equals(JaldaViaLocation.CURRENT_LOCATION.id);
    }

    protected abstract void onLocationSelected();

    /**
     * Default does nothing; subclasses may move their content by the ad height.
     */
    protected void onAdHeightChanged(int height) {

    }

    public void openEditFavorites() {
        // Request code 1 is the one onActivityResult handles.
        startActivityForResult(new Intent(requireActivity(), EditFavoritesActivity.class), 1);
    }

    protected abstract void onWithinBoundsChanged(boolean withinBounds);

    protected abstract void onCameraMove();

    protected abstract void onCameraIdle();

    public void forceRefresh() {
        refreshLocation(true);
    }

    /**
     * A subscription removes every ad; any other state tries to load one.
     */
    @Override
    public void onStateChanged(SubscriptionState state) {
        if (state == SubscriptionState.SUBSCRIPTION) {
            clearAds();
        } else {
            loadWeatherData(resolveLocation());
        }
    }

    /**
     * Called from onResume and from the first onMapReady. A location change resets zoomLevel to 7
     * before the forced reload, so a new location opens at the default zoom rather than the old
     * one.
     */
    protected void checkForUpdates() {
        SubscriptionManager.INSTANCE.addSubscriptionListener(this);
        boolean locationChanged = getSelectedLocation() != null && !getSelectedLocation().id.equals(lastLocationId);
        if (isRefreshDue() || locationChanged) {
            if (locationChanged) {
                zoomLevel = 7f;
            }
            forceRefresh();
        }
    }

    /**
     * Re-evaluates in/out right away, so the status text switches to the matching bounds set.
     */
    protected void setUseAltBounds(boolean useAltBounds) {
        this.useAltBounds = useAltBounds;
        if (useAltBounds) {
            this.southWest = ALT_SOUTH_WEST;
            this.northEast = ALT_NORTH_EAST;
        } else {
            this.southWest = DEFAULT_SOUTH_WEST;
            this.northEast = DEFAULT_NORTH_EAST;
        }
        updateMapState();
    }

    /**
     * For example, if the center lies in an area with zoom 5–9, currentMinZoom becomes 5 and the
     * controller gets 9. If the center lies in no area, the defaults apply (0–7 unless metadata
     * replaced them).
     */
    protected void updateZoomForCenter(LatLng center) {
        if (map == null) {
            return;
        }
        currentMinZoom = minZoom;
        int newMaxZoom = maxZoom;
        for (BaseWeatherMapFragment.ZoomArea zoomArea : zoomAreas) {
            if (zoomArea.bounds.contains(center)) {
                currentMinZoom = zoomArea.minZoom;
                newMaxZoom = zoomArea.maxZoom;
                Logger.debug("zoom levels switched to: %d - %d (%s)", zoomArea.minZoom, zoomArea.maxZoom, zoomArea.name);
                break;
            }
        }
        if (currentZoom != newMaxZoom) {
            currentZoom = newMaxZoom;
            zoomController.setZoomLevel(currentZoom);
        }
    }

    /**
     * Treats degrees as flat units. A 4°×2° viewport has area 8; with an overlap of 6 the
     * percentage is 75, which is above 65, so the result is true. An overlap of 5 gives 62.5 and
     * false.
     */
    protected boolean isViewportMostlyInBounds() {
        if (map == null) {
            return false;
        }
        LatLngBounds visibleBounds = map.getProjection().getVisibleRegion().latLngBounds;
        double viewportArea = (visibleBounds.northeast.longitude - visibleBounds.southwest.longitude)
                * (visibleBounds.northeast.latitude - visibleBounds.southwest.latitude);
        double intersectionArea = intersectingArea(
                southWest.longitude, southWest.latitude, northEast.longitude, northEast.latitude,
                visibleBounds.southwest.longitude, visibleBounds.southwest.latitude,
                visibleBounds.northeast.longitude, visibleBounds.northeast.latitude);

        double percentage = 100.0 / viewportArea * intersectionArea;
        return percentage > 65;
    }

    /**
     * x is longitude and y is latitude. For example, a = 0..10 × 0..10 and b = 5..15 × 5..15
     * overlap in 5..10 × 5..10, giving 25. Rectangles that only touch at an edge give 0.
     */
    private double intersectingArea(double aMinX, double aMinY, double aMaxX, double aMaxY,
                                    double bMinX, double bMinY, double bMaxX, double bMaxY) {
        double areaIntersect = 0d;
        // rectangles that do not overlap have no intersecting area
        if (aMaxX <= bMinX || aMinX >= bMaxX || aMaxY <= bMinY || aMinY >= bMaxY) {
            return areaIntersect;
        } else {
            // corners of the overlapping rectangle
            double[] xy = new double[4];
            xy[0] = aMinX > bMinX ? aMinX : bMinX; // min x
            xy[1] = aMinY > bMinY ? aMinY : bMinY; // min y
            xy[2] = aMaxX < bMaxX ? aMaxX : bMaxX; // max x
            xy[3] = aMaxY < bMaxY ? aMaxY : bMaxY; // max y

            // calculate area of intersecting rectangle
            areaIntersect = (xy[2] - xy[0]) * (xy[3] - xy[1]);
        }

        return areaIntersect;
    }

    /**
     * Setup runs only when a different map instance arrives; passing in the map already stored
     * does nothing.
     */
    @Override
    public void onMapReady(final GoogleMap googleMap) {
        if (map != googleMap) {
            map = googleMap;
            progressBar.setIndeterminate(true);
            footerView.setVisibility(View.INVISIBLE);
            googleMap.getUiSettings().setZoomControlsEnabled(false);
            googleMap.getUiSettings().setCompassEnabled(false);
            // MAP_TYPE_NONE hides the built-in base map, so only the two tile overlays are drawn;
            // zoom stops at 13.
            googleMap.setMaxZoomPreference(13f);
            googleMap.setMapType(com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE);

            // Both layers fetch 256 px tiles by z/x/y and are wrapped so each shown tile is built
            // from the next zoom level. They start visible; the base layer sits at zIndex 0 and the
            // overlay at zIndex 2, above it.
            TileProvider baseTiles = new CachingTileProvider(getContext(), new UrlTileProvider(256, 256) {
                @Override
                public synchronized URL getTileUrl(int x, int y, int z) {
                    try {
                        // Locale.US keeps the numbers in ASCII digits. The URL goes through
                        // GlobalRequestQueue.rewrite, and a malformed result is logged and null is
                        // returned.
                        String url = String.format(Locale.US, "https://tiles.weatherservice.example/styles/base-layer/%d/%d/%d.png", z, x, y);
                        return new URL(GlobalRequestQueue.rewrite(url));
                    } catch (MalformedURLException e) {
                        Logger.exception(e);
                        return null;
                    }
                }
            }, "map");
            TileOverlayOptions tileOverlayOptions = new TileOverlayOptions()
                    .tileProvider(baseTiles);
            tileOverlayOptions.zIndex(0);
            tileOverlayOptions.visible(true);
            googleMap.addTileOverlay(tileOverlayOptions);

            TileProvider tileProvider = new CachingTileProvider(getContext(), new UrlTileProvider(256, 256) {
                @Override
                public synchronized URL getTileUrl(int x, int y, int z) {
                    try {
                        // Same scheme as the base layer, but with the overlay style and its own
                        // cache key "overlay", so cached files of the two layers never collide.
                        String url = String.format(Locale.US, "https://tiles.weatherservice.example/styles/b2c-overlay/%d/%d/%d.png", z, x, y);
                        return new URL(GlobalRequestQueue.rewrite(url));
                    } catch (MalformedURLException e) {
                        Logger.exception(e);
                        return null;
                    }
                }
            }, "overlay");

            TileOverlayOptions contourOverlayOptions = new TileOverlayOptions()
                    .tileProvider(tileProvider);
            contourOverlayOptions.zIndex(2);
            contourOverlayOptions.visible(true);
            googleMap.addTileOverlay(contourOverlayOptions);

            // Order on idle: the subclass hook, the bounds check, the zoom range for the center,
            // then storing the zoom, then the locate button. Locations that are not set up skip
            // only the last step.
            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                @Override
                public void onCameraIdle() {
                    if (displayMode != 2) {
                        return;
                    }

                    BaseWeatherMapFragment.this.onCameraIdle();

                    updateMapState();

                    LatLng center = googleMap.getCameraPosition().target;
                    updateZoomForCenter(center);

                    // Only the fragment the user is looking at stores its zoom, so a hidden
                    // instance does not overwrite the saved value.
                    if (getUserVisibleHint()) {
                        zoomLevel = googleMap.getCameraPosition().zoom;
                    }

                    float[] results = new float[1];
                    JaldaViaLocation location = getSelectedLocation();
                    if (location == null) {
                        return;
                    }
                    LatLng locCenter = location.toLatLng();
                    LatLng mapCenter = getVisibleCenter(googleMap);
                    Location.distanceBetween(locCenter.latitude, locCenter.longitude, mapCenter.latitude, mapCenter.longitude, results);
                    // Hides the locate button within 10 km of the selected location; for example,
                    // 12,000 m away the button shows.
                    locateButton.setVisibility(results[0] < 10000 ? View.GONE : View.VISIBLE);
                }
            });

            googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
                @Override
                public void onCameraMoveStarted(int i) {
                    onCameraMove();
                }
            });

            // Triggers the first data load once the map exists.
            checkForUpdates();
        }
    }

    /**
     * A foreign location forces "outside" no matter where the camera is; otherwise the 65%
     * viewport test decides. The status and the subclass hook fire only when the value flips.
     */
    private void updateMapState() {
        boolean isInside;
        if (isForeignLocation()) {
            if (withinBounds) {
                withinBounds = false;
                showStatusIcon();

                onWithinBoundsChanged(withinBounds);
            }
        } else {
            isInside = isViewportMostlyInBounds();

            if (withinBounds != isInside) {
                withinBounds = !withinBounds;
                showStatusIcon();

                onWithinBoundsChanged(withinBounds);
            }
        }
    }

    protected void showStatusIcon() {
        // The text is chosen from the inside/outside pair that belongs to the active bounds set.
        int textRes = useAltBounds ? R.string.location_status_inside_alt : R.string.location_status_inside;
        int textOutRes = useAltBounds ? R.string.location_status_outside_alt : R.string.location_status_outside;
        showStatus(R.drawable.ic_settings_black_24dp, getString(withinBounds ? textRes : textOutRes), 0, false);
    }

    /**
     * Does nothing when detached, since the string lookup needs a context.
     */
    protected void showStatusWithRes(@DrawableRes int drawableRes, @StringRes int stringRes, int primaryColor, boolean subscriptionButton) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        showStatus(drawableRes, context.getString(stringRes), primaryColor, subscriptionButton);
    }

    protected void showStatus(@DrawableRes int drawableRes, String stringText, int primaryColor, boolean subscriptionButton) {
        StatusDisplay.show(this, drawableRes, stringText, primaryColor, subscriptionButton, adsReady);
    }

    public void showToolbarTitle() {
        toolbar.setTitle(getTitle());
        toolbar.setVisibility(View.VISIBLE);
    }

    /**
     * locationPrefs must be created before getSelectedLocation, which returns null until it
     * exists. The intent's "location" extra is stored and then removed, so it is applied once.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = (AppCompatActivity) getActivity();
        preferences = activity.getPreferences(Context.MODE_PRIVATE);
        zoomLevel = preferences.getFloat("preferred_zoom_level", 7f);
        locationPrefs = new LocationPrefs(activity);
        locateButton.setOnClickListener(this::onLocateClick);

        if (getArguments() != null && getArguments().getBoolean("show_tool_bar", false)) {
            showToolbarTitle();
        }

        JaldaViaLocation selectedLocation = activity.getIntent().getParcelableExtra("location");
        if (selectedLocation != null) {
            locationPrefs.setSelectedLocation(selectedLocation);
            activity.getIntent().removeExtra("location");
        }
        // Only the visible fragment records the id; a hidden one keeps the old id and will reload
        // in checkForUpdates.
        if (getSelectedLocation() != null) {
            if (getUserVisibleHint()) {
                lastLocationId = getSelectedLocation().id;
            }
        }

        mapContainer.setAlpha(displayMode == 2 ? 1f : 0f);
        initPaints();
        addMapFragment();
    }

    /**
     * Code 1 comes from the favorites screen. Clearing lastRefreshTime and lastLocationId makes
     * the next checkForUpdates force a reload. With "is_current" set, the CURRENT_LOCATION entry
     * is selected, but the event still carries the returned location, flagged as current.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            lastRefreshTime = 0;
            lastLocationId = null;
            JaldaViaLocation location = data.getParcelableExtra("location");
            if (data.getBooleanExtra("is_current", false)) {
                locationPrefs.setSelectedLocation(JaldaViaLocation.CURRENT_LOCATION);
                EventBus.getDefault().post(new LocationChangeEvent(location, true));
            } else {
                locationPrefs.setSelectedLocation(location);
                EventBus.getDefault().post(new LocationChangeEvent(location, false));
            }
            onLocationSelected();
        }
    }

    /**
     * Binds every view field used later; it must run before onActivityCreated, which attaches the
     * locate click listener.
     */
    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentMapOptionsBinding.inflate(inflater, container, false);

        toolbar = binding.toolbar;
        checkBox = binding.checkBox;
        mapContainer = binding.frameTwo;
        progressBar = binding.progressBar;
        editFavoritesButton = binding.button;
        footerView = binding.includedOne.getRoot();
        imageView = binding.includedOne.imageView;
        titleView = binding.includedOne.titleView;
        subtitleView = binding.includedOne.subtitleView;
        adContainer = binding.frameOne;
        locateButton = binding.buttonTwo;
        settingsButton = binding.buttonThree;

        settingsButton.setOnClickListener(view -> onSettingsClick(view));
        footerView.setOnClickListener(view -> onRefreshClick(view));
        editFavoritesButton.setOnClickListener(view -> onEditFavoritesClick(view));

        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        Ads.destroyAds(adData);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        Ads.pauseAds(adData);
        super.onPause();
    }

    /**
     * Removes old ads before checkForUpdates reloads. Without a connected network it shows a
     * dialog whose OK button finishes the activity.
     */
    @Override
    public void onResume() {
        super.onResume();

        clearAds();

        checkForUpdates();

        adsReady = false;
        adContainer.postDelayed(new Runnable() {
            @Override
            public void run() {
                adsReady = true;
            }
        }, 2000);

        FeedbackDialogs.maybeShowFeedback(activity = (AppCompatActivity) getActivity());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null || !activeNetwork.isConnected()) {
            new AlertDialog.Builder(activity, R.style.AlertDialogCustom)
                    .setTitle(R.string.app_name)
                    .setMessage(getString(R.string.no_network_available, getString(R.string.home)))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            activity.finish();
                        }
                    }).show();
        }
        if (map != null) {
            onMapReady(map);
        }

        Ads.resumeAds(adData);
    }

    @Override
    public void onStop() {
        saveStateAndUnregister();
        super.onStop();
    }

    /**
     * Stamping the time here means a resume within 60 seconds skips the forced refresh.
     */
    protected void saveStateAndUnregister() {
        SubscriptionManager.INSTANCE.removeSubscriptionListener(this);
        lastRefreshTime = System.currentTimeMillis();
        preferences.edit().putFloat("preferred_zoom_level", zoomLevel).apply();
        clearAds();
        StatusDisplay.hide();
    }

    /**
     * Replaces all zoom areas with the metadata's areas, converting their min and max lat/lon into
     * bounds, and resets the controller to the default maximum.
     */
    protected void applyMetaData(Splash.MetaData md) {
        zoomAreas.clear();

        minZoom = md.customArea.defaultZoomArea.minZoom;
        maxZoom = md.customArea.defaultZoomArea.maxZoom;

        for (Splash.ZoomArea za : md.customArea.custom) {
            BaseWeatherMapFragment.ZoomArea zoomArea = new BaseWeatherMapFragment.ZoomArea();
            zoomArea.name = za.name;
            zoomArea.bounds = new LatLngBounds(new LatLng(za.minLat, za.minLon), new LatLng(za.maxLat, za.maxLon));
            zoomArea.minZoom = za.minZoom;
            zoomArea.maxZoom = za.maxZoom;
            zoomAreas.add(zoomArea);
        }

        currentZoom = maxZoom;
        zoomController.setZoomLevel(maxZoom);
    }

    /**
     * One named rectangle with its own zoom range, built by applyMetaData.
     */
    private class ZoomArea {
        LatLngBounds bounds;
        String name;
        int minZoom;
        int maxZoom;
    }
}
