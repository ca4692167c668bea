/*
 * Binds the five views of the current weather page to the fields of an ActualViewHolder by id, and
 * clears them again on reset.
 */
package com.jaldavia.app.localweather;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class ActualPagerAdapter$ActualViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ActualPagerAdapter.ActualViewHolder target, Object source) {
    View view;
    // findRequiredView fails with the given field description when no view with this id exists, so
    // every id here must be in the inflated layout.
    view = finder.findRequiredView(source, R.id.obs_date_time, "field 'dateTime'");
    target.dateTime = (TextView) view;
    view = finder.findRequiredView(source, R.id.obs_humidity_sight, "field 'details'");
    target.details = (TextView) view;
    view = finder.findRequiredView(source, R.id.icon, "field 'icon'");
    target.icon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.wind, "field 'wind'");
    target.wind = (TextView) view;
    view = finder.findRequiredView(source, R.id.degrees, "field 'degrees'");
    target.degrees = (TextView) view;
  }

  /**
   * Nulls every reference so the holder no longer keeps the page's views.
   */
  public static void reset(ActualPagerAdapter.ActualViewHolder target) {
    target.dateTime = null;
    target.details = null;
    target.icon = null;
    target.wind = null;
    target.degrees = null;
  }
}
