package com.jaldavia.app.flash;

import android.os.Bundle;

import com.jaldavia.app.location.JaldaViaLocation;

public final class FlashFragmentBuilder {
  private final Bundle mArguments = new Bundle();

  /**
   * Set the value of selectedLocation by using FragmentBuilder
   */
  public FlashFragmentBuilder setSelectedLocation(JaldaViaLocation value) {
    // This key and the one below must match those read in injectArguments.
    mArguments.putParcelable("selectedLocation", value);
    return this;
  }

  /**
   * Set the value of showLocationSelector by using FragmentBuilder
   */
  public FlashFragmentBuilder setShowLocationSelector(boolean value) {
    mArguments.putBoolean("showLocationSelector", value);
    return this;
  }

  /**
   * Inject the values set on the BuilderClass in the corresponding fields
   *
   * @param target Fragment: this.getArguments() will be used to get the Bundle
   */
  static final void injectArguments(FlashFragment target) {
    // A fragment built without arguments fails here, not later with unset fields.
    Bundle args = target.getArguments();
    if (args == null) {
      throw new IllegalStateException("No arguments set");
    }
    // Keys that are absent leave the field defaults, e.g. showLocationSelector stays true.
    if (args.containsKey("selectedLocation")) {
      target.selectedLocation = (JaldaViaLocation) args.getParcelable("selectedLocation");
    }
    if (args.containsKey("showLocationSelector")) {
      target.showLocationSelector = args.getBoolean("showLocationSelector");
    }
  }

  public FlashFragment build() {
    FlashFragment fragment = new FlashFragment();
    fragment.setArguments(mArguments);
    return fragment;
  }
}
