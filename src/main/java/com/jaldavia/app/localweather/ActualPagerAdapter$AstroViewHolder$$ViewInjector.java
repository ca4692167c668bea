/*
 * Binds the sun dial, four moon phase text views and the day length view of the astro page to an
 * AstroViewHolder by id, and clears them on reset.
 */
package com.jaldavia.app.localweather;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaldavia.app.R;
import com.jaldavia.app.widget.SunDialView;

public class ActualPagerAdapter$AstroViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActualPagerAdapter.AstroViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.sun_dial, "field 'dial'");
    target.dial = (SunDialView) view;
    // The four phase views are display slots filled in time order by the adapter, not tied to a
    // particular moon phase.
    view = finder.findRequiredView(source, R.id.moon_phase_1, "field 'phase1'");
    target.phase1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.moon_phase_2, "field 'phase2'");
    target.phase2 = (TextView) view;
    view = finder.findRequiredView(source, R.id.moon_phase_3, "field 'phase3'");
    target.phase3 = (TextView) view;
    view = finder.findRequiredView(source, R.id.moon_phase_4, "field 'phase4'");
    target.phase4 = (TextView) view;
    view = finder.findRequiredView(source, R.id.day_length, "field 'dayLength'");
    target.dayLength = (TextView) view;
  }

  /**
   * Nulls every reference so the holder no longer keeps the page's views.
   */
  public static void reset(ActualPagerAdapter.AstroViewHolder target) {
    target.dial = null;
    target.phase1 = null;
    target.phase2 = null;
    target.phase3 = null;
    target.phase4 = null;
    target.dayLength = null;
  }
}
