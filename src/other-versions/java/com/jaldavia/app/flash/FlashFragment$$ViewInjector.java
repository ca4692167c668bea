/*
 * Binds the flash screen's two layer checkboxes, its flash button and its banner container into
 * FlashFragment. Binding runs after the MapFragment bindings for the inherited fields. reset
 * clears the superclass fields first, then nulls these four.
 */
package com.jaldavia.app.flash;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class FlashFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.flash.FlashFragment target, Object source) {
    // Inherited MapFragment fields are bound first, so the whole fragment is populated by one
    // call.
    com.jaldavia.app.maps.MapFragment$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.toggle_clouds, "field 'mToggleClouds'");
    // The casts require the layout views with these ids to be a CheckBox and a ViewGroup; any
    // other type throws ClassCastException.
    target.mToggleClouds = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.toggle_radar, "field 'mToggleRadar'");
    target.mToggleRadar = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.flash_button, "field 'mFlashButton'");
    target.mFlashButton = view;
    view = finder.findRequiredView(source, R.id.banner_container, "field 'mBannerContainer'");
    target.mBannerContainer = (ViewGroup) view;
  }

  public static void reset(com.jaldavia.app.flash.FlashFragment target) {
    com.jaldavia.app.maps.MapFragment$$ViewInjector.reset(target);
    target.mToggleClouds = null;
    target.mToggleRadar = null;
    target.mFlashButton = null;
    target.mBannerContainer = null;
  }
}
