/*
 * Binds the required toolbar view into NativeAdsWebViewActivity's toolbar field, and reset sets
 * that field back to null.
 */
package com.jaldavia.app;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

public class NativeAdsWebViewActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.NativeAdsWebViewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.jaldavia.flash.R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
  }

  public static void reset(com.jaldavia.app.NativeAdsWebViewActivity target) {
    target.toolbar = null;
  }
}
