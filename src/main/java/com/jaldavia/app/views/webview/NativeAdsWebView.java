/*
 * Shows a web app and lays native ad views over slots that the page reports.
 * shouldOverrideUrlLoading sends some web-app paths to Volley lookups, which end in a listener
 * callback or a detail activity. Other hosts open in a Custom Tab, and web-app pages load in
 * place. After a page finishes, or once scrolling settles, the view asks the page for its banner
 * list through the adsInterface bridge and places one banner at a time. The banners, bannerIndex
 * and paused fields are shared between bridge calls and UI-thread code, and onPause blocks all ad
 * loading until onResume.
 */
package com.jaldavia.app.views.webview;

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

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.latLongForContinentRequest;
import com.jaldavia.app.api.latLongForCountryRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.model.LocationData;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.functions.Consumer;
import com.jaldavia.app.localweather.LocationDetailActivity;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import com.jaldavia.app.R;

/**
 * Loads the web app and places native ad views over slots reported by the page script wpAppBanner.
 * Banners load one at a time: the page gives a slot's offset, placeBanner adds the ad, and once it
 * has loaded and its height is sent back, shownBanners triggers the next slot.
 */
@SuppressWarnings({"CanBeFinal", "FieldCardinality"})
public class NativeAdsWebView extends WebView implements Response.Listener, Response.ErrorListener {

    // Callbacks for the host: a location found by a country or continent lookup, navigation start,
    // title refresh, and URLs forwarded while propagateToListener is on.
    public interface AdsWebViewListener {

        void onLocationFound(JaldaViaLocation location);

        void onLoadStart();

        void onTitleUpdated(String title);

        void onUrlOpened(String url);
    }

    // One instance per placed banner. placeBanner sets the view, slot div id and pixel offset
    // before the view is added.
    private class BannerAdListener extends AdListener {

        private View adView;
        private String divId;
        private int offsetY;

        @Override public void onAdLoaded() {
            super.onAdLoaded();
            // Posting defers showAd to the ad view's message queue instead of running it inside
            // the load callback.
            adView.post(this::showAd);
        }

        private void showAd() {
            Logger.debug("display ad " + divId);
            // A missing parent means clearBanners removed the view before its ad loaded, so no
            // height is reported for a slot that is gone.
            if (adView.getParent() == null) {
                Logger.debug("Ad already removed (for %s)", divId);
                return;
            }
            adView.setVisibility(INVISIBLE);
            adView.setY(offsetY);
            // Runs at the next pre-draw after requestLayout, then waits 100 ms before measuring.
            // It unregisters itself and returns true, so that draw goes ahead.
            preDrawListener = () -> {
                adView.postDelayed(() -> {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    // Converts pixels to dp by dividing by densityDpi/160. For example, 300 px at
                    // 480 dpi gives 300 / 3 = 100.
                    final float height = adView.getHeight() / (displayMetrics.densityDpi / 160f);

                    Observable.just(height).subscribe(new Consumer<Float>() {
                        @Override public void accept(Float height) {
                            evaluateScriptWithCallback(
                                    String.format("javascript:wpAppBanner.setHeight('%s',%f)", divId, height),
                                    (resultCallback) -> {
                                        Logger.debug("Got ad for: %s, height: %d (%f dp) [%s]", divId, adView.getHeight(), height, NativeAdsWebView.this.getUrl());
                                        post(() -> {
                                            adView.setVisibility(VISIBLE);
                                            // The view is shown only after the page has resized
                                            // the slot. Emitting then queues the next banner
                                            // through the debounced shownBanners.
                                            shownBanners.onNext(adView);
                                        });
                                    }
                            );
                        }
                    });
                }, 100);
                adView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                return true;
            };
            adView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            adView.requestLayout();
        }
    }

    // The page script calls these methods on a WebView thread, not the UI thread, so they post all
    // view work.
    private class AdsJavaScriptInterface {

        @JavascriptInterface public void onOffsetReceived(String value) {
            // The offset is in dp; a non-numeric string throws NumberFormatException here.
            final float offset = Float.valueOf(value);
            post(new Runnable() {
                @Override public void run() {
                    placeBanner(offset);
                }
            });
        }

        @JavascriptInterface public void onReceiveAdsInfo(String json) {
            try {
                JSONArray bannerData = new JSONObject(json).optJSONArray("banners");
                // The JSON must be an object with a "banners" array; without one nothing happens.
                if (bannerData == null) {
                    return;
                }
                // A list of the same length as the current one is ignored. For example, three
                // reported while three are stored does nothing, but after clearBanners empties the
                // array the same three are accepted again.
                if (banners.length == bannerData.length() || paused) {
                    return;
                }
                banners = (new Gson()).fromJson(bannerData.toString(), BannerInfo[].class);
                post(new Runnable() {
                    @Override public void run() {
                        for (BannerInfo banner : banners) {
                            // Sets each slot's height to 0 in the page before any ad is placed.
                            evaluateScript(String.format("javascript:wpAppBanner.setHeight('%s',%f)", banner.divId, 0f));
                        }
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If parsing threw, banners still holds its previous value.
            if (banners == null || banners.length == 0) {
                return;
            }
            post(new Runnable() {
                @Override public void run() {
                    // bannerIndex is reset on the UI thread before the first offset is requested;
                    // the offset comes back through onOffsetReceived.
                    bannerIndex = 0;
                    if (banners.length == 0) {
                        return;
                    }
                    evaluateScript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));", JS_ADS_INTERFACE, banners[0].divId));
                }
            });
        }
    }

    // Gson fills these two fields from the objects in the page's banners array.
    public class BannerInfo {

        public String bannerId;
        public String divId;
    }

    private static final String JS_ADS_INTERFACE = "adsInterface";
    private static final String WEBAPP = "https://webapp.forecast.example/";

    private AdsWebViewListener listener;
    private Ads.TargetZone adTargetZone;
    private boolean adsEnabled;
    private Disposable adSubscription;
    private byte[] adTag = {};
    // Current slot list: replaced by onReceiveAdsInfo and emptied by clearBanners.
    BannerInfo[] banners = {};
    private final Handler handler = new Handler();
    // Index of the next slot to place; placeBanner advances it and loadNextAd reads it.
    int bannerIndex = 0;
    // Starts true, so no ads load until onResume.
    private boolean paused = true;
    private boolean overrideUrls = true;
    ViewTreeObserver.OnPreDrawListener preDrawListener;
    // Each ad view is emitted once it is visible; the debounced subscriber in setUpWebView then
    // asks for the next slot.
    PublishSubject<View> shownBanners = PublishSubject.create();
    // A one-shot flag that lets a single onResume skip the reload.
    boolean skipReload = false;
    private boolean forwardUrls = false;

    public NativeAdsWebView(Context context) {
        super(context);
        setUpWebView();
    }

    // Chains a second lookup by coordinates. Before the listener sees the location, its zoom is
    // set one below the response's, its name comes from the response, and it is flagged as a
    // country or continent.
    public void onResponse(LatLongResponse latLongResponse) {
        GlobalRequestQueue.get().add(new LocationByLatLonSearchRequest(latLongResponse.latitude, latLongResponse.longitude, new Response.Listener() {

            public void onLocationResponse(JaldaViaLocation location) {
                location.zoomLevel = latLongResponse.zoomLevel - 1;
                location.name = latLongResponse.name;
                location.isCountryOrContinent = true;
                if (NativeAdsWebView.this.listener != null) {
                    listener.onLocationFound(location);
                    NativeAdsWebView.this.listener.onTitleUpdated(getTitle());
                }
            }

            @Override
            public void onResponse(Object response) {
                onLocationResponse((JaldaViaLocation) response);
            }
        }, this));
    }

    public NativeAdsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUpWebView();
    }

    public NativeAdsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUpWebView();
    }

    // Does nothing once every slot is placed. At density 2.0, an offset of 250 dp becomes 500 px.
    // The index moves on here, so the next shownBanners emission targets the following slot.
    private void placeBanner(float offset) {
        Resources resources = getResources();
        if (bannerIndex >= this.banners.length) {
            return;
        }
        Logger.debug("getting banner " + banners[bannerIndex].bannerId);
        BannerAdListener bannerListener = new BannerAdListener();
        bannerListener.adView = createAdView(this, banners[bannerIndex].bannerId, adTag, bannerListener, new HashMap());
        bannerListener.adView.setVisibility(INVISIBLE);
        bannerListener.offsetY = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset, resources.getDisplayMetrics()));
        bannerListener.divId = banners[bannerIndex].divId;
        addView(bannerListener.adView);
        bannerIndex++;
    }

    // Also empties the array used by onReceiveAdsInfo's length check. bannerIndex is reset there,
    // not here.
    private void clearBanners() {
        Logger.debug("clear banners");
        banners = new BannerInfo[0];
        removeAllViews();
    }

    private View createAdView(ViewGroup container, String bannerId, Object adTag, BannerAdListener listener, Map extraParams) {
        // The ad request carries the target zone, the current page URL and extraParams.
        return Ads.createAdViewWithListener(getContext(), Ads.createAdRequest(getContext(), adTargetZone, null, getUrl(), extraParams), container, bannerId, adTag, listener);
    }

    // Returns true only when native code took over the URL. The bare prefix leaves "", which split
    // turns into one empty segment, so the default branch returns false.
    private boolean handleWebappUrl(String url) {
        if (!url.startsWith(WEBAPP)) {
            return false;
        }

        // replace removes every occurrence of the prefix, not only the leading one.
        String urlWithoutPrefix = url.replace(WEBAPP, "");
        String[] segments = urlWithoutPrefix.split("/");

        if (segments.length == 0) {
            return false;
        }

        switch (segments[0]) {
            case "wereldweer":
                return handleWorldUrl(segments);

            case "regenradar":
                return handleRadarUrl(segments);

            default:
                return false;
        }
    }

    // One segment looks up "nederland" as a country, two look up segment 1 as a continent, and
    // three look up segment 2 as a country. Results come back to this view's onResponse or
    // onErrorResponse.
    private boolean handleRadarUrl(String[] segments) {
        switch (segments.length) {
            case 1:
                GlobalRequestQueue.get().add(new latLongForCountryRequest("nederland", this, this));
                break;

            case 2:
                GlobalRequestQueue.get().add(new latLongForContinentRequest(segments[1], this, this));
                break;

            case 3:
                GlobalRequestQueue.get().add(new latLongForCountryRequest(segments[2], this, this));
                break;

            default:
                return false;
        }

        return true;
    }

    // Only paths with exactly five segments are handled, and the fifth is the geo id passed to
    // LocationDataRequest, whose result opens the detail activity.
    private boolean handleWorldUrl(String[] segments) {
        if (segments.length != 5)
            return false;

        /*
         * Precipitation and temperature maps are not handled here,
         * the WebView loads them itself
         */
        final String geoId = segments[4];
        if (geoId == null || geoId.equals("neerslag") || geoId.equals("temperatuur"))
            return false;

        GlobalRequestQueue.get().add(new LocationDataRequest(geoId, response -> openLocation(response),
                NativeAdsWebView.this));

        return true;
    }

    private void evaluateScript(String script) {
        evaluateScriptWithCallback(script, null);
    }

    @SuppressWarnings({"rawtypes"})
    private void evaluateScriptWithCallback(String script, final ValueCallback callback) {
        evaluateJavascript(script, callback);
    }

    private void setUpWebView() {
        // Emissions less than 500 ms apart collapse into one, so the next slot is requested only
        // after the stream has been quiet that long. The debounced value arrives off the UI
        // thread, so the script call is posted.
        shownBanners.debounce(500L, TimeUnit.MILLISECONDS).subscribe(new Consumer<View>() {
            @Override
            public void accept(View bannerView) {
                loadNextAd(bannerView);

            }

            public void loadNextAd(View bannerView) {
                Logger.debug("loading next ad");
                // Copies the shared fields once, so the bounds check and the array access use the
                // same array and index.
                final BannerInfo[] current = banners;
                final int index = bannerIndex;
                if (index < current.length) {
                    final String divId = current[index].divId;
                    post(new Runnable() {
                        @Override public void run() {
                            evaluateScript(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPositionFromTop('%s'));", JS_ADS_INTERFACE, divId));
                        }
                    });
                }
            }
        });
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);

        // This name must match JS_ADS_INTERFACE, because the injected scripts call the bridge by
        // that name.
        addJavascriptInterface(new AdsJavaScriptInterface(), JS_ADS_INTERFACE);

        setWebViewClient(new WebViewClient() {
            private long lastLoadTime = 0L;

            private String lastUrl = null;

            // Checks run in order: overriding off lets the WebView load; native web-app routes;
            // forwarding to the listener; then a repeat of the same URL within 1500 ms is dropped.
            // For example, one repeated after 1 s is ignored, and one after 2 s loads. What
            // remains loads in place for the web app or opens in a Custom Tab.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!overrideUrls)
                    return false;

                if (handleWebappUrl(url))
                    return true;
                if (forwardUrls) {
                    if (listener != null) {
                        listener.onUrlOpened(url);
                    }
                    return true;

                }
                // Runs before the repeat check, so even an ignored repeat removes the current ads.
                clearBanners();
                if (System.currentTimeMillis() - lastLoadTime < 1500L && url.equals(lastUrl)) {
                    Logger.debug("ignoring => '%s', because it is called too soon after a previous request ", url);
                    return true;
                }

                Logger.debug("loading " + url);
                lastUrl = url;
                lastLoadTime = System.currentTimeMillis();
                if (listener != null) {
                    listener.onLoadStart();
                }
                if (url.startsWith(WEBAPP)) {
                    return false;
                } else {
                    try {
                        // Toolbar color resource id
                        new CustomTabsIntent.Builder()
                                .setShowTitle(true)
                                .enableUrlBarHiding()
                                .setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
                                .build()
                                .launchUrl(getContext(), Uri.parse(url));
                    } catch (ActivityNotFoundException e) {
                        // If no app can open the URL it is only logged, and the method still
                        // returns true.
                        Logger.errorWithMessage(e, "Unable to open url %s", url);
                    }
                    if (listener != null) {
                        listener.onTitleUpdated(getTitle());
                    }
                    return true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest req) {
                // The request-based overload delegates, so both API paths follow the same rules.
                return shouldOverrideUrlLoading(view, req.getUrl().toString());
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onTitleUpdated(getTitle());
                }
                // The true flag delays the banner request by 2000 ms after the page finishes.
                loadAds(true);
            }
        });

    }

    private void openLocation(LocationData location) {
        final Intent detailsIntent = new Intent(getContext(), LocationDetailActivity.class);

        detailsIntent.putExtra("geo_id", location.geo.geoId);
        detailsIntent.putExtra("name", location.geo.name);
        detailsIntent.putExtra("country_code", location.geo.countryCode);

        getContext().startActivity(detailsIntent);
    }

    private void requestAdsInfo() {
        evaluateScript(String.format("javascript:%s.onReceiveAdsInfo(JSON.stringify(wpAppBanner.android()));", JS_ADS_INTERFACE));
    }

    private void loadAdsNow() {
        loadAds(false);
    }

    private void loadAds(boolean withDelay) {
        Logger.debug("LoadAds called");
        // Nothing loads while paused or when ads are off.
        if (paused)
            return;
        if (adsEnabled) {
            postDelayed(() -> requestAdsInfo(), withDelay ? 2000 : 0);
        }
    }

    @Override
    public void goBack() {
        super.goBack();
        // The previous page has its own slots, so the ads placed for the current page are removed.
        clearBanners();
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Reached by a failure of any Volley request this view started, since it is the error
        // listener for each of them.
        Logger.error(error);
        if (listener != null) {
            listener.onTitleUpdated(getTitle());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when there is history; otherwise the default handling runs.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (canGoBack()) {
                        if (listener != null) {
                            listener.onLoadStart();
                        }
                        goBack();
                        return true;
                    }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any scroll-triggered load still pending, so no ads load after the pause.
        handler.removeCallbacksAndMessages(null);
        clearBanners();
        paused = true;
        if (adSubscription != null) {
            adSubscription.dispose();
            adSubscription = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // When skipReload is set, it is cleared and the current page is kept.
        if (skipReload) {
            skipReload = false;
        } else {
            reload();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Every scroll restarts a 1 s timer. Scroll events at 0, 300 and 600 ms give a single load
        // at 1600 ms.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(() -> loadAdsNow(), 1000);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // The check runs after native web-app routing, so every URL that routing did not take, web-app
    // pages included, goes to onUrlOpened instead of loading.
    public void propagateToListener(boolean forward) {
        forwardUrls = forward;
    }

    @Override
    public void reload() {
        // Resets each slot's height to 0 in the page before the ad views are removed and the page
        // reloads.
        for (BannerInfo banner : this.banners) {
            evaluateScript(String.format("javascript:wpAppBanner.setHeight('%s',%f)", banner.divId, 0.0f));
        }
        clearBanners();
        super.reload();
    }

    public void setAdTargetZone(Ads.TargetZone adTargetZone) {
        this.adTargetZone = adTargetZone;
    }

    public void setAds(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public void setListener(AdsWebViewListener listener) {
        this.listener = listener;
    }

    // Passing false makes shouldOverrideUrlLoading return false at once, so the WebView handles
    // every navigation itself.
    public void setdoOverride(boolean doOverride) {
        overrideUrls = doOverride;
    }

    @Override
    public void onResponse(Object response) {
        // The cast requires a LatLongResponse, which is what the country and continent requests
        // deliver here.
        onResponse((LatLongResponse) response);
    }
}
