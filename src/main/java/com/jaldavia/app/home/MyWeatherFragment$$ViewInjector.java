/*
 * ButterKnife view binder for MyWeatherFragment: inject finds the pager, toolbar and page
 * indicator by id in the given source and fails on any missing id, and reset clears all three
 * fields so the fragment keeps no views after teardown.
 */
package com.jaldavia.app.home;

import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.jaldavia.app.R;
import com.pixelcan.inkpageindicator.InkPageIndicator;

public class MyWeatherFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.home.MyWeatherFragment target, Object source) {
    target.viewPager = (ViewPager) finder.findRequiredView(source, R.id.pager, "field 'viewPager'");
    target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.action_bar, "field 'toolbar'");
    target.pageIndicator = (InkPageIndicator) finder.findRequiredView(source, R.id.page_indicator, "field 'pageIndicator'");
  }

  public static void reset(com.jaldavia.app.home.MyWeatherFragment target) {
    target.viewPager = null;
    target.toolbar = null;
    target.pageIndicator = null;
  }
}
