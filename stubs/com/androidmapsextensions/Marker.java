// Stand-in for android-maps-extensions' Marker: a marker of the in-memory map (StubGoogleMap).
package com.androidmapsextensions;

import com.google.android.gms.maps.model.LatLng;

public interface Marker {

    <T> T getData();

    void remove();

    void setAlpha(float alpha);

    void setData(Object data);

    void setPosition(LatLng position);
}
