// Stand-in for android-maps-extensions' GoogleMap (com.androidmapsextensions), whose real map needs
// Google Play services at run time. Only the members the app calls; StubGoogleMap keeps the map in
// memory.
package com.androidmapsextensions;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

public interface GoogleMap {

    GroundOverlay addGroundOverlay(GroundOverlayOptions options);

    Marker addMarker(MarkerOptions options);

    TileOverlay addTileOverlay(TileOverlayOptions options);

    CameraPosition getCameraPosition();

    List<Marker> getMarkers();

    Projection getProjection();

    UiSettings getUiSettings();

    void moveCamera(CameraUpdate update);

    void setMapType(int type);

    void setMaxZoomPreference(float maxZoom);

    void setOnCameraIdleListener(OnCameraIdleListener listener);

    void setOnCameraMoveListener(OnCameraMoveListener listener);

    void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener);

    interface OnCameraIdleListener extends com.google.android.gms.maps.GoogleMap.OnCameraIdleListener {
        void onCameraIdle();
    }

    interface OnCameraMoveListener extends com.google.android.gms.maps.GoogleMap.OnCameraMoveListener {
        void onCameraMove();
    }

    interface OnCameraMoveStartedListener extends com.google.android.gms.maps.GoogleMap.OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }
}
