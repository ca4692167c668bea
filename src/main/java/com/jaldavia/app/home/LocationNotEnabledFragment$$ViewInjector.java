/*
 * ButterKnife view binder for LocationNotEnabledFragment: inject looks up both buttons by id in
 * the inflated view and fails when either is missing, and reset nulls them again after teardown.
 */
package com.jaldavia.app.home;

import android.widget.Button;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class LocationNotEnabledFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.home.LocationNotEnabledFragment target, Object source) {
    target.mLocationSettings = (Button) finder.findRequiredView(source, R.id.location_settings, "field 'mLocationSettings'");
    target.mFixedLocation = (Button) finder.findRequiredView(source, R.id.fixed_location, "field 'mFixedLocation'");
  }

  public static void reset(com.jaldavia.app.home.LocationNotEnabledFragment target) {
    target.mLocationSettings = null;
    target.mFixedLocation = null;
  }
}
