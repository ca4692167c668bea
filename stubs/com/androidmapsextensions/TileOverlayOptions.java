// Stand-in for android-maps-extensions' TileOverlayOptions: what StubGoogleMap.addTileOverlay
// reads.
package com.androidmapsextensions;

import com.google.android.gms.maps.model.TileProvider;

/**
 * Chained setters fill package fields; unlike the library class, there are no public getters.
 */
public class TileOverlayOptions {
    TileProvider tileProvider;
    float zIndex;
    boolean visible = true;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }

    public TileOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public TileOverlayOptions zIndex(float zIndex) {
        this.zIndex = zIndex;
        return this;
    }
}
