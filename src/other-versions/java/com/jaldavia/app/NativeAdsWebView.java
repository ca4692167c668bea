/*
 * A WebView that loads pages from the app's web host, sends certain host links to native screens,
 * opens other links in a Custom Tab, and overlays banner ads where the page's script places them.
 * When a page finishes and the view is resumed, requestAdsInfo asks the page for its banner list
 * through the JavaScript interface. BannerInterface stores that list and asks for the first
 * banner's offset, and insertAdAt adds an ad view there. Once that ad is laid out, its height goes
 * back to the page and the debounced viewSubject requests the next offset, with bannerIndex and
 * banners as the shared state of this chain. Listener callbacks bracket each navigation so a host
 * can show and hide progress.
 */
package com.jaldavia.app;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.gson.Gson;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.LocationDataRequest;
import com.jaldavia.app.api.latLongForContinentRequest;
import com.jaldavia.app.api.latLongForCountryRequest;
import com.jaldavia.app.localweather.LocationDetailActivity;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.model.LatLongResponse;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.volley.GlobalRequestQueue;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.subjects.PublishSubject;

import timber.log.Timber;

public class NativeAdsWebView extends WebView implements Response.ErrorListener, Response.Listener {

  private final static String INTERFACE_NAME = "adsInterface";
  /**
   * Starts true, so no ad info is requested until onResume has been called.
   */
  private boolean paused = true;
  private NativeAdsWebViewListener listener;
  /**
   * This same array is passed to every created ad view and is returned by getAdsTag for the host's
   * pause and resume calls.
   */
  private byte[] adsTag = new byte[] {};
  /**
   * Index of the next banner to place. It is reset to 0 when a new list arrives and advanced by
   * insertAdAt.
   */
  int bannerIndex = 0;
  Banner[] banners;

  /**
   * Receives each ad view once its height is known. The debounced subscription in setupWebView
   * turns this into the request for the next banner's offset.
   */
  PublishSubject<View> viewSubject = PublishSubject.create();
  /**
   * Holds only the most recently added layout listener, which the debounced step removes again.
   */
  ViewTreeObserver.OnGlobalLayoutListener layoutListener;

  /**
   * Gets the results of the country and continent lookups, because this view is their success
   * listener. The cast expects a LatLongResponse.
   */
  @Override public void onResponse(Object response) {
    loadLocation((LatLongResponse) response);
  }

  public interface NativeAdsWebViewListener {
    void onLoadingStarted();

    void onPageLoaded();
  }

  public NativeAdsWebView(Context context) {
    super(context);
    setupWebView();
  }

  public NativeAdsWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupWebView();

  }

  public NativeAdsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupWebView();
  }

  /**
   * Resolves the coordinates to a location, then copies the zoom level and name from the lookup
   * result and marks it as a country or continent before showing it. onPageLoaded ends the loading
   * state started in shouldOverrideUrlLoading, and failures go to onErrorResponse.
   */
  public void loadLocation(final LatLongResponse response) {
    GlobalRequestQueue.getRequestQueue().add(new LocationByLatLonSearchRequest(response.latitude, response.longitude,
      new Response.Listener<JaldaViaLocation>() {

        @Override public void onResponse(JaldaViaLocation jaldaViaLocation) {
          showLocation(jaldaViaLocation);
        }


        public void showLocation(JaldaViaLocation jaldaViaLocation) {
          jaldaViaLocation.zoomLevel = response.zoomLevel;
          jaldaViaLocation.name = response.name;
          jaldaViaLocation.isCountryOrContinent = true;
          BusKt.showSplashLocation(jaldaViaLocation);
          if (listener != null) listener.onPageLoaded();
        }
      }, this));
  }

  /**
   * The loading state still ends on failure, so the host's progress indicator does not stay
   * visible.
   */
  @Override public void onErrorResponse(VolleyError error) {
    Timber.e(error);
    if (listener != null) listener.onPageLoaded();
  }

  public void setListener(NativeAdsWebViewListener listener) {
    this.listener = listener;
  }

  @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
    boolean handled = false;

    // Back is consumed only when the WebView has history. Otherwise the default WebView handling
    // applies.
    if (event.getAction() == KeyEvent.ACTION_DOWN) {
      switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
          if (canGoBack()) {
            if (listener != null) listener.onLoadingStarted();
            goBack();
            handled = true;
          }
          break;
      }
    }

    if (handled) {
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override public void goBack() {
    super.goBack();
    // Ad views are children positioned for the previous page, so they are cleared to keep them
    // from overlaying the page being returned to.
    removeAllViews();
  }

  @SuppressLint("SetJavaScriptEnabled")
  private void setupWebView() {
    // The 500 ms debounce means that when several ads are laid out in quick succession, only the
    // last one triggers the next offset request. post moves the work onto the UI thread, because
    // RxJava's debounce emits on its computation scheduler. Removing the layout listener stops the
    // height from being sent again on later layouts.
    viewSubject.debounce(500, TimeUnit.MILLISECONDS)
      .subscribe(new Action1<View>() {
        @Override public void call(final View view) {
          Timber.d("loading next ad");
          post(new Runnable() {
            @Override public void run() {
              // After the last banner, nothing more is requested and only the listener is removed.
              if (bannerIndex < banners.length) {
                loadUrl(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPosition('%s'));", INTERFACE_NAME,
                  banners[bannerIndex].divId));
              }
              view.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
          });
        }
      });


    getSettings().setJavaScriptEnabled(true);
    addJavascriptInterface(new BannerInterface(), INTERFACE_NAME);
    setWebViewClient(new WebViewClient() {
      private long lastLoadTime = 0;

      private String lastUrl = null;

      // Every navigation clears the ad views that belong to the current page.
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        removeAllViews();


        // A repeat of the same URL within 1500 ms is ignored, and returning true keeps the WebView
        // from loading it.
        if (System.currentTimeMillis() - lastLoadTime < 1500 && url.equals(lastUrl)) {
          Timber.d("ignoring => '%s', because it is called too soon after a previous request ", url);
          return true;
        }
        Timber.d("loading " + url);
        lastUrl = url;

        lastLoadTime = System.currentTimeMillis();

        if (listener != null) listener.onLoadingStarted();

        // Links outside the host open in a Custom Tab and the WebView stays on its page.
        // onPageLoaded is called right away because nothing loads here.
        if (!url.startsWith("https://webapp.forecast.example/")) {
          try {
            new CustomTabsIntent.Builder().setShowTitle(true)
              .enableUrlBarHiding()
              .setToolbarColor(ContextCompat.getColor(getContext(), R.color.colorPrimary))
              .build()
              .launchUrl(getContext(), Uri.parse(url));
          } catch (ActivityNotFoundException e) {
            Timber.e(e, "Unable to open url %s", url);
          }
          if (listener != null) listener.onPageLoaded();
          return true;
        }
        // When handleUrl returns false, the WebView loads the host page itself, and onPageFinished
        // later ends the loading state.
        return handleUrl(url);
      }


      // The request-based overload passes the URL string on, so both overloads share the same
      // throttle and routing.
      @RequiresApi(Build.VERSION_CODES.LOLLIPOP) @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl()
          .toString());
      }

      @Override public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) listener.onPageLoaded();

        // Each finished page starts a new ad placement chain, as long as the view is not paused.
        requestAdsInfo();
      }
    });
  }

  private void requestAdsInfo() {
    if (paused) return;

    removeAllViews();

    // JSON.stringify turns the page's banner object into a string that onReceiveAdsInfo can take.
    loadUrl(String.format("javascript:%s.onReceiveAdsInfo(JSON.stringify(wpAppBanner.android()));", INTERFACE_NAME));
  }

  @Override public void onPause() {
    super.onPause();
    paused = true;
  }

  @Override public void onResume() {
    super.onResume();
    paused = false;
    requestAdsInfo();
  }

  /**
   * bannerId is the ad unit passed to createAdView. divId names the page element whose position is
   * asked for and whose height is sent back.
   */
  public class Banner {
    public String bannerId;
    public String divId;
  }

  /**
   * For example, a host URL ending in wereldweer/a/b/c/123 becomes the parts wereldweer, a, b, c
   * and 123. Any other first segment returns false, so the WebView loads the page normally.
   */
  private boolean handleUrl(String url) {
    boolean consumed = false;

    String cleanPath = url.replace("https://webapp.forecast.example/", "");
    String[] parts = cleanPath.split("/");
    if (parts.length == 0) return consumed;

    switch (parts[0]) {
      case "wereldweer":
        consumed = handleWereldweerPath(parts);
        break;
      case "regenradar":
        consumed = handleRegenRadarPath(parts);
        break;
      default:
        break;
    }
    return consumed;
  }

  private boolean handleRegenRadarPath(String[] parts) {
    boolean consumed = false;
    // With regenradar alone (a trailing slash is dropped by split), the country nederland is used.
    // With regenradar/X, X is looked up as a continent, and with regenradar/X/Y, Y is looked up as
    // a country.
    switch (parts.length) {
      case 1:
        processCountryPath("nederland");
        consumed = true;
        break;
      case 2:
        processContinentPath(parts[1]);
        consumed = true;
        break;
      case 3:
        processCountryPath(parts[2]);
        consumed = true;
        break;
      default:
        break;
    }
    return consumed;
  }

  private void processCountryPath(String country) {
    GlobalRequestQueue.getRequestQueue().add(new latLongForCountryRequest(country, this, this));
  }

  private void processContinentPath(String continent) {
    GlobalRequestQueue.getRequestQueue().add(new latLongForContinentRequest(continent, this, this));
  }


  private boolean handleWereldweerPath(String[] parts) {
    boolean consumed = false;
    // Only five-segment paths are handled, and the fifth segment is the location id. Every other
    // length loads in the WebView.
    switch (parts.length) {
      case 5: // a specific location
        processLocationPath(parts[4]);
        consumed = true;
        break;
      default:
        break;
    }
    return consumed;
  }

  /**
   * Opens LocationDetailActivity with the geo id, name and country code from the response. Errors
   * go to onErrorResponse.
   */
  private void processLocationPath(String locationId) {
    GlobalRequestQueue.getRequestQueue().add(new LocationDataRequest(locationId, new Response.Listener<LocationData>() {
      @Override public void onResponse(final LocationData response) {
        showLocationDetail(response);
      }


      public void showLocationDetail(LocationData response) {
        Intent intent = new Intent(getContext(), LocationDetailActivity.class);
        intent.putExtra("geo_id", response.geo.geoId);
        intent.putExtra("name", response.geo.name);
        intent.putExtra("country_code", response.geo.countryCode);
        getContext().startActivity(intent);
        if (listener != null) listener.onPageLoaded();
      }
    }, this));
  }

  /**
   * Each ad view has its own listener, and insertAdAt fills its fields before the view is added.
   */
  private class NativeAdsListener extends AdListener {
    private int topOffset;
    private View adView;
    private String divId;

    @Override public void onAdLoaded() {
      super.onAdLoaded();

      // Positioning is posted to run after the current UI work on the ad view.
      adView.post(new Runnable() {
        @Override public void run() {
          positionAd();
        }
      });
    }

    private void positionAd() {
      // The view may have been removed by removeAllViews during a navigation before the ad loaded,
      // and then there is nothing to position.
      if (adView.getParent() == null) {
        Timber.d("Ad already removed (for %s)", divId);
      }
      else {

        // The ad stays invisible until its height has been sent, so it does not show before the
        // page makes room for it.
        adView.setVisibility(View.INVISIBLE);
        adView.setY(topOffset);

        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Converts the pixel height to dp using densityDpi/160. For example, 150 px at 480 dpi
            // is 50 dp.
            final float heightDp = adView.getHeight() / (metrics.densityDpi / 160f);
            Observable.just(heightDp)
              .subscribe(new Action1<Float>() {
                @Override public void call(Float aFloat) {
                  // Tells the page how much space to keep in the div, then reveals the ad and
                  // emits it to move on to the next banner.
                  loadUrl(String.format("javascript:wpAppBanner.setHeight('%s',%f)", divId, heightDp));
                  Timber.d("Got ad for: %s, height: %d (%f dp) [%s]", divId, adView.getHeight(), heightDp,
                    getUrl());
                  adView.setVisibility(View.VISIBLE);
                  viewSubject.onNext(adView);
                }
              });
          }
        };
        adView.getViewTreeObserver()
          .addOnGlobalLayoutListener(layoutListener);
        adView.requestLayout();
      }
    }
  }

  public byte[] getAdsTag() {
    return adsTag;
  }

  private class BannerInterface {

    /**
     * Called from the WebView's JavaScript bridge thread and not the UI thread, which is why the
     * follow-up is posted.
     */
    @JavascriptInterface
    public void onReceiveAdsInfo(final String data) {
      try {
        JSONObject jsonObject = new JSONObject(data);
        // If the banners array is missing, handling stops without changing the current list.
        JSONArray adsinfo = jsonObject.optJSONArray("banners");
        if (adsinfo == null) return;

        banners = new Gson().fromJson(adsinfo.toString(), Banner[].class);
      } catch (JSONException e) {
        e.printStackTrace();
      }

      if (banners == null || banners.length == 0) return;

      post(new Runnable() {
        @Override public void run() {
          // A new list restarts the chain from the first banner.
          bannerIndex = 0;
          loadUrl(String.format("javascript:%s.onOffsetReceived(wpAppBanner.getPosition('%s'));", INTERFACE_NAME,
            banners[bannerIndex].divId));
        }
      });
    }

    @JavascriptInterface
    public void onOffsetReceived(String s) {
      // The page returns the offset as a string in dp, and insertAdAt converts it to pixels.
      final float offset = Float.valueOf(s);

      post(new Runnable() {
        @Override public void run() {
          insertAdAt(offset);
        }
      });
    }
  }

  private void insertAdAt(float offset) {
    Resources resources = getResources();

    // An offset that arrives after the last banner is ignored.
    if (bannerIndex < banners.length) {
      NativeAdsListener adsListener = new NativeAdsListener();
      View adView = createAdView(this, banners[bannerIndex].bannerId, adsTag, adsListener);
      adsListener.adView = adView;
      // For example, an offset of 100 dp at a display density of 3 gives a Y position of 300 px.
      adsListener.topOffset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, offset,
        resources.getDisplayMetrics()));
      adsListener.divId = banners[bannerIndex].divId;
      addView(adView);
      // The index moves on before the ad loads, so the next offset request from the debounced step
      // is for the following banner.
      bannerIndex++;
    }
  }

  /**
   * The request is built with the current page URL, and the ad view is created inside this view
   * with the shared ads tag and the given listener.
   */
  private View createAdView(ViewGroup parent, String adsId, Object adsTag, NativeAdsListener adsListener) {
    return Ads.createBannerView(getContext(),
      Ads.createRequestBuilder(Ads.TargetZone.WEERPLAZA_HOME, null, getUrl()).build(), parent, adsId, adsTag,
      adsListener);
  }
}
