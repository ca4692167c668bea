/*
 * Hosts a NativeAdsWebViewFragment in fragment_container, using the title and URL from the
 * launching intent. The activity's own toolbar shows the title with an up arrow, so the fragment
 * is created with its toolbar hidden, and pressing up finishes the activity.
 */
package com.jaldavia.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.InjectView;

public class NativeAdsWebViewActivity extends AppCompatActivity {

  @InjectView(com.jaldavia.flash.R.id.toolbar)
  Toolbar toolbar;

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_native_ads_webview);
    // Injection must come before setSupportActionBar, because toolbar is null until it runs.
    ButterKnife.inject(this);

    setSupportActionBar(toolbar);
    ActionBar supportActionBar = getSupportActionBar();
    supportActionBar.setTitle(getIntent().getStringExtra("title"));
    supportActionBar.setDisplayHomeAsUpEnabled(true);

    NativeAdsWebViewFragment f =
      NativeAdsWebViewFragment.newInstance(getIntent().getStringExtra("title"), getIntent().getStringExtra("url"), true);

    // replace swaps in the new fragment for anything already in the container.
    getSupportFragmentManager().beginTransaction()
      .replace(R.id.fragment_container, f)
      .commit();
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled = false;

    // Up closes the activity rather than moving the web view back.
    if (item.getItemId() == android.R.id.home) {
      NativeAdsWebViewActivity.this.finish();
      handled = true;
    }

    if (!handled) {
      handled = super.onOptionsItemSelected(item);
    }

    return handled;
  }
}
