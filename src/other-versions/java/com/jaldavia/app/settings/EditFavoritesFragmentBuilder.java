/*
 * Stores the one required argument, allowDeletion, in a Bundle for a new EditFavoritesFragment and
 * reads it back later. build passes the Bundle to the fragment's g method. injectArguments throws
 * IllegalStateException when the fragment has no arguments or the key is missing.
 */
package com.jaldavia.app.settings;

import android.os.Bundle;

public final class EditFavoritesFragmentBuilder {
  private final Bundle mArguments;

  public EditFavoritesFragmentBuilder(boolean allowDeletion) {
    mArguments = new Bundle();
    mArguments.putBoolean("allowDeletion", allowDeletion);
  }

  public static EditFavoritesFragment newInstance(boolean allowDeletion) {
    return new EditFavoritesFragmentBuilder(allowDeletion)
               .build();
  }

  static final void injectArguments(EditFavoritesFragment fragment) {
    Bundle args = fragment.j();
    if (args == null) {
      throw new IllegalStateException("No arguments set");
    }
    if (!args.containsKey("allowDeletion")) {
      throw new IllegalStateException("required argument allowDeletion is not set");
    }
    fragment.allowDeletion = args.getBoolean("allowDeletion");
  }

  public EditFavoritesFragment build() {
    EditFavoritesFragment fragment = new EditFavoritesFragment();
    fragment.g(mArguments);
    return fragment;
  }
}
