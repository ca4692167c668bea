package com.jaldavia.app.views.splash;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import app.map.BaseWeatherMapFragment;

import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * Base of the animated map loops on the weather map: a frame layer from a tile endpoint, a layer
 * check box that plays and stops the loop, a time label, a timeline and a legend over the map.
 * The camera's being within the HD box is the "HD" (Europe) view. Subclasses load the frames and
 * drive the loop with a FrameListener posted on handler.
 */
public abstract class GoogleMapsSplashFragment extends BaseWeatherMapFragment {

    /** Steps through the frames when posted; the timeline tells it of the position chosen. */
    public interface FrameListener extends Runnable {
        void onPositionChanged(int position);

        void reset();
    }

    /** The frame slider: one step per frame. */
    public static class Timeline extends AppCompatSeekBar {
        public Timeline(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public void setMaxIndex(int maxIndex) {
            setMax(Math.max(0, maxIndex));
        }
    }

    protected String layer;
    protected FrameListener frameCycler;
    protected CheckBox layerCheckBox;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    /** Tile URL template of the frames: {t} is the frame's layer name, {z}, {x}, {y} the tile. */
    protected String endpoint;
    protected Timeline timeline;
    protected View legendView;
    protected TextView timeLabel;
    protected View progressView;
    /** Keeps this fragment, and so its map, across configuration changes. */
    protected boolean retainMap;
    /** The frame layers on the map, by layer name. */
    private final Map<String, TileOverlay> frameLayers = new HashMap<>();

    protected abstract int getLayoutResId();

    protected abstract Ads.TargetZone getAdTargetZone();

    protected abstract void startAnimation();

    protected abstract void stopAnimation();

    @Override
    protected Ads.TargetZone getTargetZone() {
        return getAdTargetZone();
    }

    @Override
    protected int getAdTextRes() {
        return R.string.zone_splash_atf;
    }

    @Nullable
    protected JaldaViaLocation getCurrentLocation() {
        return getSelectedLocation();
    }

    protected boolean isEuropeView() {
        return withinBounds;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(retainMap);
    }

    /** The map screen's layout under this loop's layout (getLayoutResId). */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mapView = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup root = (ViewGroup) inflater.inflate(getLayoutResId(), container, false);
        root.addView(mapView, 0);
        layerCheckBox = root.findViewById(R.id.layer_check_box);
        timeLabel = root.findViewById(R.id.time_label);
        timeline = root.findViewById(R.id.timeline);
        legendView = root.findViewById(R.id.legend_view);
        progressView = progressBar;
        layerCheckBox.setOnClickListener(view -> onLayerChecked());
        timeline.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && frameCycler != null) {
                    frameCycler.onPositionChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        return root;
    }

    /** Checked plays the loop, unchecked stops it. */
    protected void onLayerChecked() {
        if (layerCheckBox.isChecked()) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    /** The HD check box follows the view. */
    protected void onHdChanged(boolean isOn) {
        checkBox.setChecked(isOn);
    }

    @Override
    protected void onWithinBoundsChanged(boolean withinBounds) {
        onHdChanged(withinBounds);
    }

    /** Centres the map on the place, at the zoom kept within the frames' zoom range. */
    protected void moveCamera(LatLng latLng) {
        if (map != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, Math.max(minZoom, Math.min(maxZoom, zoomLevel))));
        }
    }

    /** Shows the frame layer alone; on the loop's first pass its tiles are fetched anew. */
    protected void showLayer(String layerName, boolean first) {
        if (map == null || endpoint == null) {
            return;
        }
        TileOverlay shown = frameLayers.get(layerName);
        if (shown == null || first) {
            if (shown != null) {
                shown.remove();
            }
            shown = map.addTileOverlay(new TileOverlayOptions().tileProvider(new UrlTileProvider(256, 256) {
                @Override
                public URL getTileUrl(int x, int y, int z) {
                    try {
                        return new URL(GlobalRequestQueue.rewrite(endpoint.replace("{t}", layerName)
                                .replace("{z}", Integer.toString(z))
                                .replace("{x}", Integer.toString(x))
                                .replace("{y}", Integer.toString(y))));
                    } catch (MalformedURLException e) {
                        Logger.exception(e);
                        return null;
                    }
                }
            }).zIndex(1));
            frameLayers.put(layerName, shown);
        }
        for (TileOverlay frameLayer : frameLayers.values()) {
            frameLayer.setVisible(frameLayer == shown);
        }
    }

    /** Drops the frame layers and their loading. */
    protected void stopLoading() {
        for (TileOverlay frameLayer : frameLayers.values()) {
            frameLayer.remove();
        }
        frameLayers.clear();
        progressView.setVisibility(View.GONE);
    }

    /** The locate button and a refresh centre the map on the place again. */
    @Override
    public void loadWeather(boolean refresh) {
        JaldaViaLocation location = getCurrentLocation();
        if (location != null) {
            moveCamera(location.toLatLng());
        }
    }

    /** Another place: its frames (the subclass loads them when the view changes). */
    @Override
    protected void onLocationSelected() {
        onHdChanged(isEuropeView());
    }

    @Override
    protected void onCameraMove() {
    }

    @Override
    protected void onCameraIdle() {
    }
}
