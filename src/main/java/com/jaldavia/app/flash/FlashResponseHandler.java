/*
 * Turns each polled flash response into map state in the fragment. It records the response's flash
 * positions in the fragment's flash history with an expiry 90 seconds ahead, which feeds the
 * distance label. It then removes duplicate flashes in place, stores the new update time for the
 * next request, and posts a FlashDisplayRunnable onto the scanner view's thread to show the
 * flashes.
 */
package com.jaldavia.app.flash;

import androidx.core.util.Pair;

import com.google.android.gms.maps.model.LatLng;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashResponse;

import java.util.ArrayList;

import rx.functions.Action1;

/**
 * Handles a flash response for the given fragment.
 */
class FlashResponseHandler implements Action1<FlashResponse> {
    final GoogleMapsFlashFragment fragment;
    final FlashResponse response;

    FlashResponseHandler(GoogleMapsFlashFragment fragment, FlashResponse response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void call(FlashResponse realResponse) {
        // Remember the flash positions for 90 seconds for the distance label.
        ArrayList<LatLng> latLngs = new ArrayList<>();
        for (Flash flash : response.flashes) {
            latLngs.add(flash.toLatLng());
        }
        final long endTime = System.currentTimeMillis() + 90000;

        fragment.flashHistory.add(new Pair<>(endTime, latLngs));

        // The history was filled before this step, so it still holds positions that deduplication
        // drops. The argument realResponse is not used; everything comes from the response given
        // to the constructor.
        fragment.dedupeFlashes(response.flashes);
        fragment.updateTime = response.update;
        fragment.scannerBeam.post(new FlashDisplayRunnable(this));
    }
};
