package com.jaldavia.app;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.androidmapsextensions.GoogleMap;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;

import app.map.BaseWeatherMapFragment;

/**
 * The lightning map on the map-tab base: the base's map, views and hooks under the names the flash
 * map uses, and when those hooks run. Polling of strikes stops while the screen is paused; the
 * radar follows the radar toggle and the HD box (the HD image inside it, tiles outside).
 */
public abstract class FlashFragmentApi extends BaseWeatherMapFragment {
    protected GoogleMap googleMap;
    protected View headerView;
    protected TextView locationText;
    protected View infoView;
    protected ImageView infoIcon;
    protected TextView titleText;
    protected TextView infoText;
    /**
     * The zoom the camera takes on the location: the base's zoom when the location was loaded or
     * recentred.
     */
    protected float defaultZoom = 7f;
    /**
     * Whether the view is mostly inside the HD box; the base starts inside it.
     */
    protected boolean hd = true;
    /**
     * Tile URL template of the radar layer, {t} {z} {x} {y}, from the last radar answer.
     */
    protected String tileEndpoint;
    @DrawableRes
    protected int locationIconRes = R.drawable.location_pin;
    private CompoundButton radarToggle;
    private boolean flashesPaused = false;

    protected abstract Ads.TargetZone getAdTargetZone();

    @StringRes
    protected abstract int getZoneTitleRes();

    @Override
    protected Ads.TargetZone getTargetZone() {
        return getAdTargetZone();
    }

    @Override
    protected int getAdTextRes() {
        return getZoneTitleRes();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        headerView = toolbar;
        locationText = view.findViewById(R.id.title_text);
        infoView = footerView;
        infoIcon = imageView;
        titleText = titleView;
        infoText = subtitleView;
        radarToggle = view.findViewById(R.id.play_pause);
        setHasOptionsMenu(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set once the screen has set the toggle's first state.
        radarToggle.setOnCheckedChangeListener((button, checked) -> {
            if (googleMap != null) {
                onRadarChanged(checked);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.flash, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // Set first: the base's first refresh already moves the camera.
        googleMap = map;
        super.onMapReady(map);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling stopped on pause starts again, unless the base's refresh has restarted it.
        if (flashesPaused && googleMap != null && hasLocation()) {
            flashesPaused = false;
            onLocationChanged();
        }
    }

    @Override
    public void onPause() {
        onPauseFlashes();
        super.onPause();
    }

    /**
     * Centres the map on the location and polls strikes for it; shows the strike the screen was
     * opened for.
     */
    @Override
    public void loadWeather(boolean refresh) {
        flashesPaused = false;
        if (!hasLocation()) {
            onLocationLost();
            return;
        }
        defaultZoom = zoomLevel;
        onLocationChanged();
        moveCameraToLocation(refresh);
        showInitialFlashOnLocation();
    }

    @Override
    protected void onLocationSelected() {
        if (hasLocation()) {
            onLocationChanged();
        } else {
            onLocationLost();
        }
    }

    @Override
    protected void onWithinBoundsChanged(boolean withinBounds) {
        hd = withinBounds;
        onRadarChanged(radarToggle.isChecked());
    }

    @Override
    protected void onCameraMove() {
    }

    @Override
    protected void onCameraIdle() {
        rememberZoom();
    }

    @Nullable
    public JaldaViaLocation getLocation() {
        return getSelectedLocation();
    }

    public boolean hasLocation() {
        return getSelectedLocation() != null;
    }

    public void recenter() {
        defaultZoom = zoomLevel;
        moveCameraToLocation(true);
    }

    protected void showMessage(@DrawableRes int drawableRes, String text, int primaryColor, boolean subscriptionButton) {
        showStatus(drawableRes, text, primaryColor, subscriptionButton);
    }

    /**
     * Where the map screen is on the screen (empty without a view).
     */
    public Rect screenRect() {
        Rect rect = new Rect();
        View view = getView();
        if (view != null) {
            view.getGlobalVisibleRect(rect);
        }
        return rect;
    }

    /**
     * The screen is paused: strikes are no longer polled.
     */
    protected void onPauseFlashes() {
        flashesPaused = true;
    }

    protected void onLocationChanged() {
    }

    protected void onLocationLost() {
    }

    /**
     * The radar's visibility (the radar toggle) or its kind (HD or tiles) has changed.
     */
    protected void onRadarChanged(boolean radarVisible) {
    }

    protected void rememberZoom() {
    }

    protected void showInitialFlashOnLocation() {
    }

    protected void moveCameraToLocation(boolean animate) {
    }
}
