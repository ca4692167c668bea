/*
 * Shows a NativeAdsWebView for a URL given in the fragment arguments and uses the view's loading
 * callbacks to drive a spinner, the scroll position and a back arrow. newInstance stores the
 * title, URL and toolbar flag. onCreateView binds the views and registers the fragment as
 * listener, and onActivityCreated then loads the URL. Visibility hints pause or resume both the
 * shared ads tag and the web view's ad requests.
 */
package com.jaldavia.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.ads.Ads;

public class NativeAdsWebViewFragment extends Fragment
  implements View.OnClickListener, AnimateFragmentInterface, NativeAdsWebView.NativeAdsWebViewListener {

  @InjectView(com.jaldavia.flash.R.id.toolbar)
  Toolbar toolbar;
  @InjectView(R.id.scroll_view)
  ScrollView scrollView;
  @InjectView(R.id.web_view)
  NativeAdsWebView webView;
  @InjectView(R.id.loading_spinner)
  View loadingSpinner;


  /**
   * The values travel in the arguments bundle, which the fragment reads back in onCreateView and
   * onActivityCreated.
   */
  public static NativeAdsWebViewFragment newInstance(String title, String webUrl, boolean hideToolbar) {
    NativeAdsWebViewFragment f = new NativeAdsWebViewFragment();
    Bundle args = new Bundle();
    args.putString("title", title);
    args.putString("url", webUrl);
    args.putBoolean("HIDE_TOOLBAR", hideToolbar);
    f.setArguments(args);
    return f;
  }

  @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_native_ads_webview, container, false);
    ButterKnife.inject(this, view);

    // A hidden toolbar gets no navigation listener, so onClick is reached only when the toolbar is
    // shown.
    if (getArguments().getBoolean("HIDE_TOOLBAR")) {
      toolbar.setVisibility(View.GONE);
    }
    else {
      toolbar.setTitle(getArguments().getString("title"));
      toolbar.setNavigationOnClickListener(this);
    }

    webView.setListener(this);

    return view;
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The URL loads only after onCreateView has set the listener, so the first page's callbacks
    // reach this fragment.
    webView.loadUrl(getArguments().getString("url"));
  }

  @Override public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);

    // The hint can arrive before the views are bound, and then it is skipped.
    if (webView != null) {
      if (isVisibleToUser) {
        Ads.resumeAds(webView.getAdsTag());
        webView.onResume();
      }
      else {
        Ads.pauseAds(webView.getAdsTag());
        webView.onPause();
      }
    }
  }

  @Override public void onStart() {
    super.onStart();

    // The spinner starts hidden, and onLoadingStarted shows it again for each navigation.
    loadingSpinner.setVisibility(View.GONE);
  }

  @Override public void onLoadingStarted() {
    loadingSpinner.setVisibility(View.VISIBLE);
  }

  @Override public void onPageLoaded() {
    loadingSpinner.setVisibility(View.GONE);
    // The web view sits inside a scroll view, so each loaded page starts at the top.
    scrollView.scrollTo(0, 0);
    // A back arrow appears only when the web view has history, and null removes it.
    toolbar.setNavigationIcon(webView.canGoBack() ? ContextCompat.getDrawable(getContext(), R.drawable.ic_arrow_back) : null);
  }

  @Override public void onClick(View v) {
    loadingSpinner.setVisibility(View.VISIBLE);
    // Clicks come only from the navigation icon, which exists only when canGoBack was true. goBack
    // also clears the ad views.
    webView.goBack();
  }
}
