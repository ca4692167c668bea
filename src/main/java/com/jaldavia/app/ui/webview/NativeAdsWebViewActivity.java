/*
 * Shows a WebViewFragment under a toolbar, set up from the launching intent's title, url, target
 * zone and override flag. onCreate binds the layout, makes the toolbar the action bar, reads the
 * extras, then either adds a new fragment or, after recreation, looks up the one the fragment
 * manager restored. The fragment calls back through the WebViewHost methods to change the bar's
 * title, hide or show the bar for fullscreen, and hand over a location, which closes the screen.
 */
package com.jaldavia.app.ui.webview;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.jaldavia.app.views.base.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import app.ui.binding.FrameToolbarBinding;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.views.webview.WebViewFragment;

public class NativeAdsWebViewActivity extends BaseActivity implements WebViewFragment.WebViewHost {

  private FrameToolbarBinding binding;
  WebViewFragment fragment;
  private ActionBar actionBar;
  private String title;
  private String url;
  private Ads.TargetZone targetZone;
  private boolean doOverride;
  /**
   * Lower-cased title, used as the screen name and passed to the fragment; stays null when the
   * intent carries no title.
   */
  private String lowerCaseTitle;

  private void readIntentExtras() {

    title = getIntent().getStringExtra("title");
    url = getIntent().getStringExtra("url");
    targetZone = getIntent().getParcelableExtra("target_zone");
    // When the intent has no override extra, this defaults to true.
    doOverride = getIntent().getBooleanExtra("do_override", true);
  }

  @Override public void onLocation(JaldaViaLocation location) {

    BusKt.showSplashLocation(location);
    finish();
  }

  @Nullable @Override public String getInitialUrl() {

    return null;
  }

  @Override public void onTitleChanged(String title) {

    actionBar.setTitle(title);
  }

  @Override public void onFullscreenChanged(boolean fullscreen) {

    ActionBar actionBar = getSupportActionBar();
    if (actionBar == null) {
      return;
    }
    if (fullscreen) {
      actionBar.hide();
    } else {
      actionBar.show();
    }
  }

  @Override protected String screenName() {

    return lowerCaseTitle;
  }

  @Override public void onBackPressed() {

    // The fragment gets the back press first; the default handling runs only when it reports that
    // it did not use the press.
    if (!fragment.handleBackPressed()) {
      super.onBackPressed();
    }
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {

    super.onCreate(savedInstanceState);
    binding = FrameToolbarBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    setSupportActionBar(binding.toolbar);
    actionBar = getSupportActionBar();

    // Must run after actionBar is assigned, because onTitleChanged below writes through that
    // field.
    readIntentExtras();

    if (title != null) {
      onTitleChanged(title);
      lowerCaseTitle = title.toLowerCase();
    }

    actionBar.setDisplayHomeAsUpEnabled(true);

    // A null saved state means first creation, so a new fragment is added. On recreation the
    // fragment manager has already restored the old fragment into frame_container, and adding
    // another would stack a duplicate, so the existing one is looked up instead.
    if (savedInstanceState == null) {
      fragment = WebViewFragment.newInstance(title, url, true, targetZone, doOverride, false, lowerCaseTitle);
      getSupportFragmentManager().beginTransaction()
              .add(R.id.frame_container, fragment)
              .commit();
    } else {
      fragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {

    if (item.getItemId() == android.R.id.home) {
      finish();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
}
