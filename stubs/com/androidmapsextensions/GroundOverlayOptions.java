// Stand-in for android-maps-extensions' GroundOverlayOptions: what StubGoogleMap.addGroundOverlay
// reads.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLngBounds;

public class GroundOverlayOptions {
    BitmapDescriptor image;
    LatLngBounds bounds;

    /** The image fills its bounds here, so the anchor changes nothing. */
    public GroundOverlayOptions anchor(float u, float v) {
        return this;
    }

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }
}
