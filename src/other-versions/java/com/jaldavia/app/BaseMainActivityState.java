/*
 * Saves the activity's currentLocation into its instance-state bundle under "currentLocation" and
 * reads it back on restore.
 */
package com.jaldavia.app;

import android.location.Location;
import android.os.Bundle;

/**
 * Utility methods for saving and restoring BaseMainActivity state.
 */
final class BaseMainActivityState {

    private BaseMainActivityState() {}

    static void saveState(BaseMainActivity activity, Bundle outState) {
        outState.putParcelable("currentLocation", activity.currentLocation);
    }

    static void restoreState(BaseMainActivity activity, Bundle savedInstanceState) {
        // A null bundle on first creation leaves currentLocation as it was, so no saved value is
        // read.
        if (savedInstanceState != null) {
            activity.currentLocation = (Location) savedInstanceState.getParcelable("currentLocation");
        }
    }
}
