/*
 * Binds and clears the pro fragment's scanner, beam and settings views. It calls the parent
 * fragment's injector first, so the inherited fields are handled before the three pro fields.
 */
package com.jaldavia.app.flash.pro;

import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class FlashFragment$$ViewInjector {
  /**
   * Each required lookup fails with the quoted field name if that view is missing from source, so
   * the pro layout must contain all three ids.
   */
  public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.flash.pro.FlashFragment target, Object source) {
    com.jaldavia.app.flash.FlashFragment$$ViewInjector.inject(finder, target, source);
    target.mScanner = (ImageView) finder.findRequiredView(source, R.id.scanner, "field 'mScanner'");
    target.mScannerBeam = (ImageView) finder.findRequiredView(source, R.id.scanner_beam, "field 'mScannerBeam'");
    target.mSettings = (ImageButton) finder.findRequiredView(source, R.id.settings, "field 'mSettings'");
  }

  public static void reset(com.jaldavia.app.flash.pro.FlashFragment target) {
    com.jaldavia.app.flash.FlashFragment$$ViewInjector.reset(target);
    target.mScanner = null;
    target.mScannerBeam = null;
    target.mSettings = null;
  }
}
