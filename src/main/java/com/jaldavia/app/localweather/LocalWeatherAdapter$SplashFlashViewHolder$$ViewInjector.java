/*
 * Fills and clears the three view fields of one splash or flash button holder: inject looks up the
 * icon, title and alert views under the given source through the finder, and reset sets all three
 * back to null.
 */
package com.jaldavia.app.localweather;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

public class LocalWeatherAdapter$SplashFlashViewHolder$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, LocalWeatherAdapter.SplashFlashViewHolder target, Object source)
  {
    // findRequiredView fails with the quoted field name when the id is not found under source.
    target.icon = ((ImageView)finder.findRequiredView(source, R.id.button_icon, "field 'icon'"));
    target.title = ((TextView)finder.findRequiredView(source, R.id.button_title, "field 'title'"));
    target.alert = ((TextView)finder.findRequiredView(source, R.id.alert_text, "field 'alert'"));
  }

  public static void reset(LocalWeatherAdapter.SplashFlashViewHolder target)
  {
    target.icon = null;
    target.title = null;
    target.alert = null;
  }
}
