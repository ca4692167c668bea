/*
 * Binds MapFragment's views from the source: the location button is optional and may stay null,
 * while the map container is required and its field description is passed for reporting its
 * absence.
 */
package com.jaldavia.app.maps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

// Generated code from Butter Knife. Do not modify!
public class MapFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.maps.MapFragment target, Object source) {
    View view;
    view = finder.findOptionalView(source, R.id.location_button);
    target.mLocationButton = (Button) view;
    view = finder.findRequiredView(source, R.id.map_container, "field 'mMapContainer'");
    target.mMapContainer = (ViewGroup) view;
  }

  public static void reset(com.jaldavia.app.maps.MapFragment target) {
    target.mLocationButton = null;
    target.mMapContainer = null;
  }
}
