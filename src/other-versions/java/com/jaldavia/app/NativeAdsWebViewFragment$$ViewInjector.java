/*
 * Looks up the fragment's toolbar, scroll view, web view and loading spinner in the given source
 * and assigns them to its fields, failing if any id is missing. reset sets all four fields to
 * null.
 */
package com.jaldavia.app;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ScrollView;

import butterknife.ButterKnife;

public class NativeAdsWebViewFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NativeAdsWebViewFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, com.jaldavia.flash.R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.scroll_view, "field 'scrollView'");
    target.scrollView = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'webView'");
    // The cast requires the web_view element in the layout to be a NativeAdsWebView.
    target.webView = (NativeAdsWebView) view;
    view = finder.findRequiredView(source, R.id.loading_spinner, "field 'loadingSpinner'");
    target.loadingSpinner = view;
  }

  public static void reset(NativeAdsWebViewFragment target) {
    target.toolbar = null;
    target.scrollView = null;
    target.webView = null;
    target.loadingSpinner = null;
  }
}
