package com.jaldavia.app;

import com.google.android.gms.maps.model.TileProvider;

/**
 * The flash map's radar tiles: the delegate's tiles, over-zoomed past the radar's maximum zoom
 * (OverZoomTileProvider). The fragment is the map screen that shows them.
 */
public class TileProviderWrapper extends OverZoomTileProvider {

    public TileProviderWrapper(TileProvider delegate, FlashFragmentApi fragment) {
        super(delegate);
    }
}
