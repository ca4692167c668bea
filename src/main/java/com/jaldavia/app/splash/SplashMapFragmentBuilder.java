/*
 * Collects a selected location and the location-selector flag in a Bundle and sets it as the
 * arguments of a new SplashMapFragment. injectArguments reads the Bundle back in the fragment's
 * onCreate. A missing key leaves the field's default: null for the location and true for the
 * selector.
 */
package com.jaldavia.app.splash;

import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;

public final class SplashMapFragmentBuilder {

    private final Bundle args = new Bundle();

    public SplashMapFragmentBuilder withSelectedLocation(JaldaViaLocation selectedLocation) {
        args.putParcelable("selectedLocation", selectedLocation);
        return this;
    }

    public SplashMapFragmentBuilder withShowLocationSelector(boolean showLocationSelector) {
        args.putBoolean("showLocationSelector", showLocationSelector);
        return this;
    }

    static final void injectArguments(SplashMapFragment target) {
        Bundle args = target.getArguments();
        // Throws for a fragment made without arguments, even an empty Bundle passes.
        if (args == null) {
            throw new IllegalStateException("No arguments set");
        }
        if (args.containsKey("selectedLocation")) {
            target.selectedLocation = (JaldaViaLocation) args.getParcelable("selectedLocation");
        }
        if (args.containsKey("showLocationSelector")) {
            target.showLocationSelector = args.getBoolean("showLocationSelector");
        }
    }

    public SplashMapFragment build() {
        // Uses the no-argument constructor, so the fragment gets R.layout.fragment_splash.
        SplashMapFragment fragment = new SplashMapFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
