/*
 * Saves and restores SatelliteFragment's location and layer under the keys "selectedLocation" and
 * "layer". Restore ignores a null bundle, which leaves the fragment's defaults in place on first
 * creation.
 */
package com.jaldavia.app.sun;

import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;

final class SatelliteFragmentState {
    private SatelliteFragmentState() {
    }

    static void saveState(SatelliteFragment fragment, Bundle stateToSave) {
        stateToSave.putParcelable("selectedLocation", fragment.location);
        stateToSave.putString("layer", fragment.layer);
    }

    static void restoreState(SatelliteFragment fragment, Bundle savedState) {
        if (savedState != null) {
            fragment.location = (JaldaViaLocation) savedState.getParcelable("selectedLocation");
            // A bundle without the "layer" key sets the field to null.
            fragment.layer = savedState.getString("layer");
        }
    }

}
