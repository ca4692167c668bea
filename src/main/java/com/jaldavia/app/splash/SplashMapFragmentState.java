/*
 * Saves and restores five SplashMapFragment fields through the instance-state Bundle. onCreate
 * calls restoreState after the arguments are injected, so saved values replace argument values. A
 * null Bundle leaves all fields unchanged. Keys missing from a non-null Bundle reset the booleans
 * to false and the location and layer name to null.
 */
package com.jaldavia.app.splash;

import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;

final class SplashMapFragmentState {

    private SplashMapFragmentState() {

    }

    static void saveState(SplashMapFragment target, Bundle state) {
        state.putParcelable("selectedLocation", target.selectedLocation);
        state.putString("layerName", target.layerName);
        state.putBoolean("showForecast", target.showForecast);
        state.putBoolean("zoomedToLocation", target.zoomedToLocation);
        state.putBoolean("initialOpen", target.initialOpen);
    }

    static void restoreState(SplashMapFragment target, Bundle state) {
        if (state != null) {
            target.selectedLocation = (JaldaViaLocation) state.getParcelable("selectedLocation");
            target.layerName = state.getString("layerName");
            target.showForecast = state.getBoolean("showForecast");
            target.zoomedToLocation = state.getBoolean("zoomedToLocation");
            target.initialOpen = state.getBoolean("initialOpen");
        }
    }
}
