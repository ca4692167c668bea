/*
 * Shows a map with a satellite or radar-cloud layer and a pointer overlay at the chosen location.
 * The location and layer name survive recreation through SatelliteFragmentState, restored in
 * onCreate and saved in onSaveInstanceState. onViewCreated adds the overlay, wires the radar
 * checkbox to switch between "sat" and "radcloud", and loads the current layer. showLocationName
 * moves the map and overlay to each new location, onLayerChanged shows the time of the displayed
 * layer, and applyMapMetadata re-adds the overlay so it stays above other overlays.
 */
package com.jaldavia.app.sun;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.InjectView;

import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.maps.LocationPointerOverlay;
import com.jaldavia.app.maps.MapFragment;
import com.jaldavia.app.model.Map;

import java.io.InputStream;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.BitmapTileSourceBase;
import org.osmdroid.tileprovider.tilesource.ITileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class SatelliteFragment extends MapFragment {
    /**
     * Package-private so SatelliteFragmentState can read and write it; null until a location is
     * restored or first shown.
     */
    JaldaViaLocation location;
    private LocationPointerOverlay overlay;
	/**
	 * Name passed to loadMap: "sat" by default, "radcloud" while the radar box is checked; also
	 * read and written by SatelliteFragmentState.
	 */
	String layer = "sat";

    @InjectView
    TextView mLayerTime;
    @InjectView
    CheckBox mToggleRadar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On first creation the bundle is null and the field defaults stay.
        SatelliteFragmentState.restoreState(this, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // show an already known location right away
        if (location != null) {
            displayLocation(location);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        SatelliteFragmentState.saveState(this, outState);
    }

	@Override
	protected MapView createMapView() {
		ITileSource tileProvider = new ITileSource() {
			@Override
			public String a() {
				return null;
			}

			@Override
			public String a(MapTile mapTile) {
				return null;
			}

			@Override
			public Drawable a(String s) throws BitmapTileSourceBase.LowMemoryException {
				return null;
			}

			@Override
			public Drawable a(InputStream inputStream) throws BitmapTileSourceBase.LowMemoryException {
				return null;
			}

			@Override
			public int b() {
				return 0;
			}

			@Override
			public int c() {
				return 18;
			}

			@Override
			public int d() {
				return 256;
			}
		};

		MapView mapView = new MapView(getActivity(), 256, new DefaultResourceProxyImpl(getActivity()), new MapTileProviderArray(tileProvider, null, new MapTileModuleProviderBase[0]));
		// Caps how far the user can zoom in at level 8.
		mapView.setMaxZoomLevel(8);


		// Both scroll and zoom events call scheduleAnimation with 250 and return false.
		mapView.setMapListener(new MapListener() {
			@Override
			public boolean onScroll(ScrollEvent scrollEvent) {
				scheduleAnimation(250);
				return false;
			}

			@Override
			public boolean onZoom(ZoomEvent zoomEvent) {
				scheduleAnimation(250);
				return false;
			}
		});

		return mapView;
	}

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sun, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created before the first loadMap and given any restored location right away, so the
        // pointer appears without waiting for a new fix.
        overlay = new LocationPointerOverlay(getActivity());
        if (location != null) {
            overlay.setLocation(location.latitude, location.longitude);
        }

        mapView.getOverlays().add(overlay);

        mToggleRadar.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is updated before loading so a later state save records the current
                // choice.
                layer = isChecked ? "radcloud" : "sat";
                loadMap(layer);
            }
        });


		// Loads the restored or default layer each time the view is created.
		loadMap(layer);
    }

    @Override
    protected void applyMapMetadata(Map metadata) {
        super.applyMapMetadata(metadata);

        // always ensure the location overlay is on top.
        mapView.getOverlays().remove(overlay);
        mapView.getOverlays().add(overlay);
        ViewCompat.c(mapView);
    }

    @Override
    protected void refreshMap() {
        super.refreshMap();
    }

    @Override
    protected void onLayerChanged(int index, Map.Layer currentLayer) {
        super.onLayerChanged(index, currentLayer);

        // Visibility changes only on the first layer; afterwards only the text updates.
        if (mLayerTime.getVisibility() != View.VISIBLE) {
            mLayerTime.setVisibility(View.VISIBLE);
        }

        mLayerTime.setText(currentLayer.getTime());
    }

    @Override
    protected void showLocationName(final JaldaViaLocation newLocation) {
        super.showLocationName(newLocation);

        // The first location takes its own path: the call that moves the map to the point is
        // posted to the view's queue so it runs later, after the current pass; later locations go
        // straight to the controller.
        if (location == null) {
            // this is the first location we set, snap to it immediately
            mapView.getController().a(8);
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    mapView.getController().b(new GeoPoint(newLocation.latitude, newLocation.longitude));
                }
            });
        } else {
            mapView.getController().a(new GeoPoint(newLocation.latitude, newLocation.longitude));
        }

        // Stored after the null check so the first-location branch runs only once per fragment
        // state.
        location = newLocation;
        overlay.setLocation(newLocation.latitude, newLocation.longitude);
        ViewCompat.c(mapView);
    }
}
