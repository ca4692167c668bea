// Stand-in for android-maps-extensions' OnMapReadyCallback: told when SupportMapFragment's
// in-memory map is ready.
package com.androidmapsextensions;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
