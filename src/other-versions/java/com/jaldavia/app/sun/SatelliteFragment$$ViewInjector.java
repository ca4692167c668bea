/*
 * Binds and clears SatelliteFragment's two view fields. inject runs the MapFragment injector first
 * so inherited fields are bound before this class's own, and reset follows the same order, nulling
 * the fields after the parent reset.
 */
package com.jaldavia.app.sun;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class SatelliteFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.sun.SatelliteFragment target, Object source)
    {
        com.jaldavia.app.maps.MapFragment$$ViewInjector.inject(finder, target, source);

        // Each lookup passes the view id plus a description of the target field.
        target.mToggleRadar =
            (android.widget.CheckBox)finder.a(source, R.id.toggle_radar, "field 'mToggleRadar'");
        target.mLayerTime =
            (android.widget.TextView)finder.a(source, R.id.image_time, "field 'mLayerTime'");
    }

    public static void reset(com.jaldavia.app.sun.SatelliteFragment target)
    {
        com.jaldavia.app.maps.MapFragment$$ViewInjector.reset(target);

        target.mToggleRadar = null;
        target.mLayerTime = null;
    }
}
