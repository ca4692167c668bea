/*
 * Hosts a NativeAdsWebView in a fragment with a toolbar, pull-to-refresh and a loading overlay,
 * all configured from the arguments that newInstance stores. onCreateView binds the views and
 * calls setupWebView, which applies the ad settings and installs a fullscreen-capable chrome
 * client and this fragment as the web view's listener. onViewCreated then loads the rewritten
 * start URL. Listener callbacks come back here to toggle the overlay, update the toolbar, open
 * links in NativeAdsWebViewActivity and pass location, title and fullscreen changes to an attached
 * WebViewHost. A file chooser opened by the page parks its callback in fileCallback until
 * onActivityResult answers it.
 */
package com.jaldavia.app.views.webview;

import app.ui.binding.FragmentNewsBinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.subscription.SubscriptionManager;
import app.jaldavia.shared.AnalyticsTracker;
import webchrome.FullscreenWebChromeClient;
import logging.Logger;

import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.ui.webview.NativeAdsWebViewActivity;

public class WebViewFragment extends Fragment implements View.OnClickListener, NativeAdsWebView.AdsWebViewListener {
    //region Members
    private FragmentNewsBinding binding;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefresh;
    private NativeAdsWebView webView;
    private LinearLayout contentLayout;
    private FrameLayout fullscreenContainer;
    private View loadingView;
    Ads.TargetZone targetZone;
    FullscreenWebChromeClient chromeClient;
    /**
     * Pending answer for the page's file chooser. It is set in onShowFileChooser and cleared in
     * onActivityResult after a single reply.
     */
    private ValueCallback fileCallback;

    /**
     * Set only when the attaching context implements WebViewHost, so it can be null and each use
     * is null-checked.
     */
    private WebViewHost host;

    /**
     * Toolbar title from the arguments. It stays null when the toolbar is hidden and is passed to
     * the activity that onUrlOpened starts.
     */
    private String title;
    //endregion

    //region Public Static
    public static WebViewFragment newInstance(String title, String url, boolean hideToolbar, Ads.TargetZone targetZone, boolean overrideUrl, boolean openLinksInNewActivity, String screenName) {
        WebViewFragment fragment = new WebViewFragment();

        // These keys are read back in onCreateView, setupWebView, onViewCreated and onResume.
        // DO_OVERRIDE defaults to true and OPEN_LINKS_IN_NEW_ACTIVITY to false when absent.
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("url", url);
        args.putBoolean("HIDE_TOOLBAR", hideToolbar);
        args.putBoolean("DO_OVERRIDE", overrideUrl);
        args.putParcelable("TARGET_ZONE", targetZone);
        args.putBoolean("OPEN_LINKS_IN_NEW_ACTIVITY", openLinksInNewActivity);
        args.putString("ANALYTICS_SCREEN", screenName);

        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    public WebViewFragment() {
    }

    //region Private
    private void setFullscreen(Activity activity, boolean fullscreen) {
        // The host is told before the window changes. Entering fullscreen lets the sensor pick any
        // orientation and adds the fullscreen and keep-screen-on flags. Leaving returns to sensor
        // portrait and clears both flags. The edited attributes only apply once setAttributes
        // writes them back.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (host != null) {
            host.onFullscreenChanged(fullscreen);
        }
        if (fullscreen) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        }
        activity.getWindow().setAttributes(attrs);
    }

    private void setupWebView() {
        final Activity activity = getActivity();
        // The ad state and target zone are reapplied for every new view. The block below runs only
        // when no chrome client exists.
        webView.setAds(SubscriptionManager.INSTANCE.hasAds());
        webView.setAdTargetZone(targetZone);
        if (chromeClient == null) {
            chromeClient = new FullscreenWebChromeClient(contentLayout, fullscreenContainer) {
                @Override
                public Bitmap getDefaultVideoPoster() {
                    // Supplies a blank 50x50 bitmap as the video poster instead of the chrome
                    // client's default.
                    return Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
                }

                @Override
                public boolean onShowFileChooser(WebView mWebView, ValueCallback filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                    webView.skipReload = true;
                    fileCallback = filePathCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("*/*");
                    String[] mimeTypes = {"image/*", "video/*"};
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);

                    startActivityForResult(
                            Intent.createChooser(intent, ""),
                            1001);

                    // Returning true tells WebView that this client will invoke the callback.
                    return true;
                }
            };
            webView.setWebChromeClient(chromeClient);
            // Fullscreen changes are routed to setFullscreen using the activity captured when
            // setupWebView ran.
            chromeClient.setFullscreenListener(fullscreen -> setFullscreen(activity, fullscreen));
            webView.setdoOverride(getArguments().getBoolean("DO_OVERRIDE", true));
            webView.propagateToListener(getArguments().getBoolean("OPEN_LINKS_IN_NEW_ACTIVITY", false));
            webView.setListener(this);
        }
    }
    //endregion

    @Override
    public void onLoadStart() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLocationFound(final JaldaViaLocation location) {
        // Without a host, the location goes to BusKt.showSplashLocation instead.
        if (host != null) {
            host.onLocation(location);
        } else {
            BusKt.showSplashLocation(location);
        }
    }

    @Override
    public void onUrlOpened(String url) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        // The link opens in a new activity carrying this fragment's title and ad zone, with
        // override always on whatever this fragment's DO_OVERRIDE is.
        startActivity(new Intent(activity, NativeAdsWebViewActivity.class)
                .putExtra("title", title)
                .putExtra("url", url)
                .putExtra("do_override", true)
                .putExtra("target_zone", (Parcelable) targetZone));
    }

    @Override
    public void onTitleUpdated(String title) {
        Context context = getContext();
        // Returns early when detached, because the drawable lookup below needs a context.
        if (context == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);

        // A new title counts as a finished load: the overlay and refresh spinner stop, the page
        // scrolls to the top, and the back arrow shows only while history allows going back.
        webView.scrollTo(0, 0);
        toolbar.setNavigationIcon(webView.canGoBack() ? ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp) : null);
        swipeRefresh.setRefreshing(false);
        // Only real titles reach the toolbar and host; empty titles and ones starting with http,
        // such as a raw URL, are ignored. Without a host, the toolbar keeps its old title.
        if (host != null && title != null && title.length() > 0 && !title.startsWith("http")) {
            toolbar.setTitle(title);
            host.onTitleChanged(title);
        }
    }

    //region Activity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Check that the response is a good one. The callback is answered once; none is waiting
        // when the process was restarted while the chooser showed.
        if (fileCallback != null && resultCode == Activity.RESULT_OK && requestCode == 1001) {
            // A single URI, taken from getData, is passed to the page.
            Uri[] results = new Uri[]{intent.getData()};
            fileCallback.onReceiveValue(results);
        } else if (fileCallback != null) {
            // Any other outcome answers null, so the page's pending chooser is released.
            fileCallback.onReceiveValue(null);
        }
        fileCallback = null;

        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof WebViewHost) {
            this.host = (WebViewHost) context;
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar navigation icon acts as back, and the overlay stays up until the previous
        // page reports its title.
        loadingView.setVisibility(View.VISIBLE);
        webView.goBack();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained, so fileCallback outlives a configuration change. The chrome
        // client is dropped with the view, and setupWebView builds a new one while chromeClient
        // is null.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentNewsBinding.inflate(inflater, container, false);
        // Views are kept in fields for the callbacks. onDestroyView nulls only binding, so these
        // fields keep the last view's references.
        toolbar = binding.toolbar;
        swipeRefresh = binding.swipeRefresh;
        webView = binding.webView;
        fullscreenContainer = binding.frameTwo;
        loadingView = binding.frameOne;
        contentLayout = binding.layoutOne;

        // With the toolbar hidden, title stays null and no navigation click listener is
        // registered.
        if (getArguments().getBoolean("HIDE_TOOLBAR")) {
            toolbar.setVisibility(View.GONE);
        } else {
            title = getArguments().getString("title");
            toolbar.setTitle(title);
            toolbar.setNavigationOnClickListener(this);
        }
        targetZone = getArguments().getParcelable("TARGET_ZONE");
        setupWebView();

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        chromeClient = null;
        binding = null;
    }

    @Override
    public void onPause() {
        // Pauses the web view's content before the fragment itself pauses.
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // While video is fullscreen, the web view is not resumed and no initial URL is opened.
        if (chromeClient == null || !chromeClient.isFullscreen()) {
            Logger.d("Resuming webview");
            webView.onResume();
            loadingView.setVisibility(View.GONE);
            if (this.host != null) {
                // Each resume that gets a non-null initial URL from the host opens it in a new
                // activity through onUrlOpened.
                String initialUrl = host.getInitialUrl();
                if (initialUrl != null) {
                    onUrlOpened(initialUrl);
                }
            }
        }
        // The screen view is recorded on every resume, fullscreen or not, whenever a screen name
        // was given.
        String analyticsScreen = getArguments().getString("ANALYTICS_SCREEN", null);
        if (analyticsScreen != null) {
            AnalyticsTracker.INSTANCE.trackScreenView(WebViewFragment.class.getSimpleName(), analyticsScreen);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeRefresh.setOnRefreshListener(() -> {
            webView.reload();
        });
        // The start URL passes through GlobalRequestQueue.rewrite and is loaded once per created
        // view.
        webView.loadUrl(GlobalRequestQueue.rewrite(getArguments().getString("url")));
    }
    //endregion

    public boolean handleBackPressed() {
        // The chrome client may consume the press first, then web history is tried. False means
        // nothing consumed it and the caller must handle back itself.
        if (!chromeClient.onBackPressed()) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Implemented by the attaching activity. Each call is optional, because host may be null.
     */
    public interface WebViewHost {
        String getInitialUrl();

        void onLocation(JaldaViaLocation location);

        void onFullscreenChanged(boolean fullscreen);

        void onTitleChanged(String newTitle);
    }
}
