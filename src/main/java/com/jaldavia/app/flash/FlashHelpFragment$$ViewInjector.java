/*
 * Binds the view with id image into FlashHelpFragment.mImage on inject, and clears that reference
 * on reset.
 */
package com.jaldavia.app.flash;

import android.view.View;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class FlashHelpFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.flash.FlashHelpFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'mImage'");
    target.mImage = view;
  }

  public static void reset(com.jaldavia.app.flash.FlashHelpFragment target) {
    target.mImage = null;
  }
}
