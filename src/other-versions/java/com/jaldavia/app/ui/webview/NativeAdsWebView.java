/*
 * Extends WebView to show the app's site, turn some site links into native screens or region
 * lookups, send other hosts to a Custom Tab, and overlay native ad views at spots the page
 * reports. After a page finishes, or one second after the last scroll, and only while resumed with
 * ads enabled, the view asks the page's wpAppBanner script for its banner list through the
 * adsInterface bridge. Banners then load one at a time: the page reports a banner's offset,
 * loadBanner adds a hidden ad view there, and once the ad is shown and its height sent to the
 * page, the next banner's offset is requested. The banners array and bannerIndex are shared by
 * bridge callbacks, UI-thread runnables and navigation, which clears them; the host must call
 * onResume before ads can load.
 */
package com.jaldavia.app.ui.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.RequiresApi;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.latLongForContinentRequest;
import com.jaldavia.app.api.latLongForCountryRequest;
import com.jaldavia.app.forecast.LocationActivity;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.network.RequestQueueHolder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import o.m.b_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("SameParameterValue")
public class NativeAdsWebView extends WebView implements Response.Listener<LatLongResponse>, Response.ErrorListener {

    /**
     * Passed to Ads.createRequestBuilder for every ad view; null until setAdTargetZone is called.
     */
    private Ads.TargetZone targetZone;
    private boolean adsEnabled;
    private WebViewListener listener;
    /**
     * Passed as the token to each createAdView call.
     */
    private byte[] adsToken = new byte[0];
    /**
     * Banner list from the latest page report; replaced by onReceiveAdsInfo and emptied by
     * clearBanners.
     */
    AdBanner[] banners = new AdBanner[0];
    /**
     * Next banner for loadBanner to add; reset to 0 before the first offset request and advanced
     * after each ad view is added.
     */
    int bannerIndex = 0;
    /**
     * Starts true, so no ads load until onResume; together with adsEnabled it gates loadAds, and
     * onReceiveAdsInfo drops reports while it is set.
     */
    private boolean paused = true;

    private boolean overrideUrls = true;
    private boolean forceExternal = false;
    /**
     * Holds the listener from the latest showAd so that listener can detach itself.
     */
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    private o.f_2 adsSubscription;
    b_2<View> viewSubject = b_2.s();
    /**
     * When set, the next onResume skips its reload once and clears the flag.
     */
    boolean skipReload = false;
    /**
     * Used only for scroll-delayed ad loads, so clearing it on scroll or pause leaves other posted
     * work alone.
     */
    private final Handler handler = new Handler();

    public NativeAdsWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebView();
    }

    public NativeAdsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    public NativeAdsWebView(Context context) {
        super(context);
        initWebView();
    }

    /**
     * Does nothing once every banner has been used. The page offset arrives in dp and is converted
     * to pixels, e.g. 250 dp at a density of 2.0 gives 500 px, which showAd later uses as the
     * view's Y position.
     */
    private void loadBanner(float yOffset) {
        Resources r = getResources();
        if (bannerIndex >= banners.length) {
            return;
        }
        Timber.a("getting banner " + banners[bannerIndex].b);
        AdLoadListener adLoadListener = new AdLoadListener();
        adLoadListener.adView = createAdView(this, banners[bannerIndex].b,
                adsToken, adLoadListener, new HashMap<>());
        // Kept invisible until showAd has measured it and the page has reserved its height.
        adLoadListener.adView.setVisibility(View.INVISIBLE);
        adLoadListener.offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                yOffset, r.getDisplayMetrics());
        adLoadListener.adId = banners[bannerIndex].a;
        addView(adLoadListener.adView);
        bannerIndex++;
    }

    /**
     * Removes every child view, including ads still loading; their later showAd sees a null parent
     * and stops.
     */
    private void clearBanners() {
        Timber.a("clear banners");
        banners = new AdBanner[]{};
        removeAllViews();
    }

    @Override
    public void goBack() {
        super.goBack();
        clearBanners();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK && this.canGoBack()) {
                if (listener != null) listener.onLoadingStarted();
                goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    private View createAdView(ViewGroup parent, String ID, Object token, AdLoadListener listener, Map<String, String> extra) {
        return Ads.createAdView(getContext(), Ads.createRequestBuilder(getContext(), targetZone, null, getUrl(), extra).build(), parent, ID, token, listener);
    }

    /**
     * Only site URLs are routed: the base is stripped and the rest split on '/', e.g.
     * 'regenradar/europa' gives two segments and goes to handleRegionUrl. The base alone splits to
     * a single empty segment and falls through to false.
     */
    private boolean handleUrl(String url) { // return true if action is taken
        if (!url.startsWith("https://app.weather.example/")) {
            return false;
        }
        String path = url.replace("https://app.weather.example/", "");
        String[] paramSplit = path.split("/");
        // An all-slash remainder such as '/' splits to an empty array.
        if (paramSplit.length == 0) {
            return false;
        }
        switch (paramSplit[0]) {
            case "wereldweer":
                return handleLocationUrl(paramSplit);
            case "regenradar":
                return handleRegionUrl(paramSplit);
            default:
                break;
        }
        return false;
    }

    /**
     * The segment count picks the lookup, and every result returns to this view's onResponse or
     * onErrorResponse. split drops a trailing empty segment, so 'regenradar/' counts as one
     * segment; four or more segments are not routed.
     */
    private boolean handleRegionUrl(final String[] paramSplit) {
        switch (paramSplit.length) {
            case 1: {
                // link to nederland
                RequestQueueHolder.getInstance().add(new latLongForCountryRequest("nederland", this, this));
                return true;
            }
            case 2: {
                // link to continent
                RequestQueueHolder.getInstance().add(new latLongForContinentRequest(paramSplit[1], this, this));
                return true;
            }
            case 3: {
                // link to country
                RequestQueueHolder.getInstance().add(new latLongForCountryRequest(paramSplit[2], this, this));
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts exactly five segments and sends the fifth to LocationDataRequest, e.g.
     * 'wereldweer/a/b/c/id' uses 'id'; success opens LocationActivity, and failure reaches
     * onErrorResponse.
     */
    private boolean handleLocationUrl(final String[] paramSplit) {
        if (paramSplit.length != 5) return false;
        if (paramSplit[4] == null) return false;
        RequestQueueHolder.getInstance().add(new LocationDataRequest(paramSplit[4],
                location -> openLocation(location), this));
        return true;
    }

    private void runScript(String script) {
        evaluateScript(script, null);
    }

    /**
     * From KitKat on, scripts run through evaluateJavascript with the callback. Older versions
     * load the 'javascript:' string as a URL, which yields no result, so the callback gets an
     * empty string right away.
     */
    private void evaluateScript(String script, final ValueCallback<String> callback) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, callback);
        } else {
            loadUrl(script);
            if (callback != null) {
                callback.onReceiveValue("");
            }
        }
    }

    /**
     * Called from every constructor. Registers the viewSubject callback that requests the next
     * banner's offset, enables JavaScript, DOM storage and database, allows cookies, exposes
     * AdsJsInterface as adsInterface, and installs the navigation client.
     */
    private void initWebView() {
        viewSubject.c(500, TimeUnit.MILLISECONDS).p(new o.h.b_2<View>() {
            @Override
            public void a(View view) {
                Timber.a("loading next ad");
                // bannerIndex already points past the ad just shown, so this asks for the
                // following banner; the page's answer lands in onOffsetReceived.
                if (bannerIndex < banners.length) {
                    final String elementId = banners[bannerIndex].a;
                    post(new Runnable() {
                        @Override
                        public void run() {
                            runScript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));",
                                    "adsInterface", elementId));
                        }
                    });
                }
            }
        });
        final WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        // Third-party cookie control exists only from Lollipop; older versions just accept
        // cookies.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        else
            CookieManager.getInstance().setAcceptCookie(true);

        addJavascriptInterface(new AdsJsInterface(), "adsInterface");

        setWebViewClient(new WebViewClient() {
            // Memory of the last accepted load, used only by the duplicate check below.
            private String lastUrl = null;
            private long lastLoadTime = 0;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) listener.onTitleChanged(getTitle());
                // The page-finished path requests ad info after a 2000 ms delay.
                loadAds(true);
            }

            @Override
            @RequiresApi(api = android.os.Build.VERSION_CODES.LOLLIPOP)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Forwards to the string overload so both API paths apply the same routing rules.
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!overrideUrls) {
                    return false;
                }
                if (handleUrl(url)) {
                    return true;
                } else if (forceExternal) {
                    if (listener != null) listener.onUrlIntercepted(url);
                    return true;
                }

                // Banners are cleared before the duplicate check, so even an ignored repeat
                // removes the current ads.
                clearBanners();

                // hack to avoid double requests
                //noinspection ConstantConditions
                if (System.currentTimeMillis() - lastLoadTime < 1500 && url.equals(lastUrl)) {
                    Timber.a("ignoring => '%s', because it is called too soon after a previous request ", url);
                    return true;
                }

                Timber.a("loading " + url);
                lastUrl = url;
                lastLoadTime = System.currentTimeMillis();
                if (listener != null) listener.onLoadingStarted();

                // Other hosts open in a Custom Tab with the primary toolbar colour; if no activity
                // can show it, the error is only logged, and in both cases this view keeps its
                // page.
                if (!url.startsWith("https://app.weather.example/")) {
                    try {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setShowTitle(true);
                        builder.enableUrlBarHiding();

                        builder.setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                        CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(getContext(), Uri.parse(url));
                    } catch (ActivityNotFoundException e) {
                        Timber.e(e, "Unable to open url %s", url);
                    }
                    if (listener != null) listener.onTitleChanged(getTitle());
                    return true;
                }
                return false; // NO override
            }
        });
    }

    private void openLocation(LocationData location) {
        Intent intent = new Intent(getContext(), LocationActivity.class);
        intent.putExtra("geo_id", location.geo.geoId);
        intent.putExtra("name", location.geo.name);
        intent.putExtra("country_code", location.geo.countryCode);
        this.getContext().startActivity(intent);
    }

    /**
     * Asks the page for its banner list as JSON; the answer arrives in
     * AdsJsInterface.onReceiveAdsInfo.
     */
    private void requestAdsInfo() {
        runScript(String.format("javascript:%s.onReceiveAdsInfo(JSON.stringify(wpAppBanner.android()));",
                "adsInterface"));
    }

    private void scheduleLoadAds() {
        loadAds(false);
    }

    /**
     * The page-finished path waits 2000 ms; the scroll path runs at once because onScrollChanged
     * already waited 1000 ms.
     */
    private void loadAds(boolean skip) {
        Timber.a("LoadAds called");
        if (!paused && adsEnabled) {
            postDelayed(() -> requestAdsInfo(), skip ? 2000 : 0);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Timber.d(error);
        if (listener != null) listener.onTitleChanged(getTitle());
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacksAndMessages(null);
        clearBanners();
        paused = true;

        if (adsSubscription != null) {
            adsSubscription.c();
            adsSubscription = null;
        }
    }

    @Override
    public void onResponse(LatLongResponse latLong) {
        RequestQueueHolder.getInstance().add(new LocationByLatLonSearchRequest(latLong.latitude, latLong.longitude,
                new Response.Listener<JaldaViaLocation>() {

                    @Override
                    public void onResponse(JaldaViaLocation location) {
                        location.zoomLevel = latLong.zoomLevel - 1;
                        location.name = latLong.name;
                        location.isCountryOrContinent = true;
                        if (listener != null) listener.onLocationResolved(location);
                        if (listener != null) listener.onTitleChanged(getTitle());
                    }
                }, this));
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        if (skipReload) {
            skipReload = false;
        } else {
            reload();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(this::scheduleLoadAds, 1000);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    /**
     * When true, every link that handleUrl does not route goes to listener.onUrlIntercepted and is
     * not loaded.
     */
    public void propagateToListener(boolean b) {
        forceExternal = b;
    }

    @Override
    public void reload() {
        for (final AdBanner banner : banners) {
            runScript(String.format("javascript:wpAppBanner.setHeight('%s',%f)",
                    banner.a, 0f));
        }
        clearBanners();
        super.reload();
    }

    public void setAdTargetZone(Ads.TargetZone targetZone) {
        this.targetZone = targetZone;
    }

    public void setAds(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setListener(WebViewListener listener) {
        this.listener = listener;
    }

    /**
     * false lets the WebView load every link itself, skipping routing, Custom Tabs and the
     * duplicate check.
     */
    public void setdoOverride(boolean overrideUrls) {
        this.overrideUrls = overrideUrls;
    }

    public class AdBanner {
        // Filled by Gson by field name: a is the page element id, b the ad unit id
        public String a, b;
    }

    /**
     * One per banner: holds the ad view, its pixel offset and the page element id, and reveals the
     * ad when it loads.
     */
    private class AdLoadListener extends AdListener {

        private View adView;
        private int offsetY;
        private String adId;

        /**
         * Places the view at its offset, waits for a pre-draw pass, then measures it 100 ms later
         * and sends its height to the page before showing it.
         */
        private void showAd() {
            Timber.a("display ad " + adId);
            if (adView.getParent() == null) {
                Timber.a("Ad already removed (for %s)", adId);
                return;
            }
            adView.setVisibility(View.INVISIBLE);
            adView.setY(offsetY);
            //noinspection Convert2Lambda
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    adView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                            // Pixels are converted to dp by dividing by densityDpi/160, e.g. 300
                            // px at 480 dpi gives 300 / 3 = 100 dp.
                            final float height = adView.getHeight() / (displayMetrics.densityDpi / 160f);
                            o.a.h(height).p(new o.h.b_2<Float>() {
                                        @Override
                                        public void a(Float availableHeight) {
                                            // The ad becomes visible only after the page has
                                            // applied the height, then goes to viewSubject, whose
                                            // callback requests the next banner.
                                            evaluateScript(String.format("javascript:wpAppBanner.setHeight('%s',%f)",
                                                    adId, height), new ValueCallback<String>() {
                                                @Override
                                                public void onReceiveValue(String s) {
                                                    Timber.a("Got ad for: %s, height: %d (%f dp) [%s]",
                                                            adId, adView.getHeight(), height, NativeAdsWebView.this.getUrl());
                                                    NativeAdsWebView.this.post(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            adView.setVisibility(View.VISIBLE);
                                                            viewSubject.d(adView);
                                                        }
                                                    });
                                                }
                                            });
                                        }
                                    }
                            );
                        }
                    }, 100);

                    // Detaches the stored listener on the first pre-draw, so later frames do not
                    // schedule the measurement again.
                    adView.getViewTreeObserver()
                            .removeOnPreDrawListener(preDrawListener);

                    return true;
                }
            };
            adView.getViewTreeObserver()
                    .addOnPreDrawListener(
                            preDrawListener);
            // Forces a layout pass so the pre-draw listener fires.
            adView.requestLayout();
        }

        @SuppressWarnings("Convert2Lambda")
        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // Posted to the ad view so showAd runs on the UI thread.
            adView.post(new Runnable() {
                @Override
                public void run() {
                    showAd();
                }
            });
        }
    }

    /**
     * Page JavaScript calls these methods on the WebView's bridge thread, not the UI thread, so
     * view work is posted.
     */
    private class AdsJsInterface {

        @JavascriptInterface
        public void onOffsetReceived(String offsetString) {
            // A non-numeric string throws NumberFormatException here, before anything is posted.
            final float offsetY = Float.valueOf(offsetString);
            post(new Runnable() {
                @Override
                public void run() {
                    loadBanner(offsetY);
                }
            });
        }

        @JavascriptInterface
        public void onReceiveAdsInfo(String json) {
            try {
                JSONObject root = new JSONObject(json);
                JSONArray bannersArray = root.optJSONArray("banners");
                if (bannersArray == null) {
                    return;
                }
                // A count equal to the current list is treated as unchanged, so repeated scroll
                // checks do not restart loading.
                if (banners.length == bannersArray.length() || paused) {
                    return;
                }
                banners = new Gson().fromJson(bannersArray.toString(), AdBanner[].class);
                post(new Runnable() {
                    @Override
                    public void run() {
                        for (final AdBanner banner : banners) {
                            // Every placeholder starts at height 0, so the page makes space only
                            // as each ad arrives.
                            runScript(String.format("javascript:wpAppBanner.setHeight('%s',%f)",
                                    banner.a, 0f));
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Also reached after a JSONException, in which case the previous list, if any, gets
            // its first offset requested again.
            if (banners == null || banners.length == 0) return;
            post(new Runnable() {
                @Override
                public void run() {
                    bannerIndex = 0;
                    // Checked again because clearBanners may have emptied the list before this
                    // runs.
                    if (banners.length == 0) return;
                    runScript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));",
                            "adsInterface", banners[0].a));
                }
            });
        }
    }

    /**
     * Events for the host: loading start before in-view navigation or back, title refreshes after
     * loads, lookups and external opens, resolved region locations, and links handed over when
     * propagateToListener is on.
     */
    public interface WebViewListener {

        void onLoadingStarted();

        void onTitleChanged(String title);

        void onLocationResolved(JaldaViaLocation location);

        void onUrlIntercepted(String url);
    }
}
