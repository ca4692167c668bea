// Stand-in for android-maps-extensions' GroundOverlay: an image over bounds on the in-memory map
// (StubGoogleMap).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLngBounds;

public interface GroundOverlay {

    void remove();

    void setPositionFromBounds(LatLngBounds bounds);

    void setVisible(boolean visible);

    void setZIndex(float zIndex);
}
