// Stand-in for android-maps-extensions' TileOverlay: a tile layer of the in-memory map
// (StubGoogleMap), which asks its TileProvider for the tiles in view.
package com.androidmapsextensions;

public interface TileOverlay {

    void clearTileCache();

    void remove();

    void setVisible(boolean visible);

    void setZIndex(float zIndex);
}
