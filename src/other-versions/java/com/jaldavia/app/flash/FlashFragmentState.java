/*
 * Copies the fragment's layer toggles, layer name and selected location into a Bundle and back.
 * The same string keys must be used in both methods. Restore does nothing when the Bundle is null,
 * which happens on first creation.
 */
package com.jaldavia.app.flash;

import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;

final class FlashFragmentState {

    private FlashFragmentState() {
    }

    static void saveState(FlashFragment fragment, Bundle state) {
        state.putBoolean("showRadar", fragment.showRadar);
        state.putBoolean("showClouds", fragment.showClouds);
        state.putString("layer", fragment.layer);
        state.putParcelable("selectedLocation", fragment.selectedLocation);
    }

    static void restoreState(FlashFragment fragment, Bundle state) {
        if (state != null) {
            // Missing keys fall back to false and null, which means no layer and no location.
            fragment.showRadar = state.getBoolean("showRadar");
            fragment.showClouds = state.getBoolean("showClouds");
            fragment.layer = state.getString("layer");
            fragment.selectedLocation = state.getParcelable("selectedLocation");
        }
    }

}
