/*
 * Tests NativeAdsWebViewActivity as started with "title" and "url" extras, against the
 * LocalServer, which serves each page under its base URL with the host as the first path segment.
 * open() sets the activity up and keeps the controller so a test can destroy or recreate it.
 * link() reads real hrefs from the served page, and follow() hands them to the WebView client as
 * the WebView would. The ad test plays the page's part by calling the registered JavaScript
 * interface by reflection, and tearDown resets the subscription state that the tests change.
 */
package com.jaldavia.app.ui.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.StandInAdServer;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.localweather.LocationDetailActivity;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.BusKt;
import com.jaldavia.app.views.webview.NativeAdsWebView;
import com.jaldavia.app.views.webview.WebViewFragment;
import com.jaldavia.server.LocalServer;
import com.revenuecat.purchases.kmp.models.CustomerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.subscription.SubscriptionManager;

/**
 * The web app screen as its "open in new activity" links start it: the page of its extras, place,
 * radar and outside links, the page's ad slots filled unless subscribed, fullscreen and back.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeAdsWebViewActivityTest {

    /**
     * Public address of the page; the WebView is expected to load it as the server base URL plus
     * host and path.
     */
    private static final String PAGE = "https://webapp.forecast.example/wereldweer/europa";

    private LocalServer server;
    private ActivityController<NativeAdsWebViewActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // Drops ad requests from earlier tests so the index 0 and isEmpty checks see only this
        // test's requests.
        StandInAdServer.requests.clear();
    }

    @After
    public void tearDown() {
        // SubscriptionManager.INSTANCE is shared across tests, so the customer info is reset to no
        // entitlements after each test.
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(Collections.emptySet(), Collections.emptyMap()));
        server.close();
    }

    private NativeAdsWebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NativeAdsWebViewActivity.class)
                .putExtra("title", "Wereldweer").putExtra("url", PAGE);
        controller = Robolectric.buildActivity(NativeAdsWebViewActivity.class, intent).setup();
        return controller.get();
    }

    private static NativeAdsWebView webView(NativeAdsWebViewActivity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** The page as the server serves it to the WebView. */
    private String page() throws Exception {
        // Fetches the page from the server by the same path the WebView loads, so link() finds the
        // links the activity really handles.
        try (InputStream in = new URL(server.baseUrl() + "/webapp.forecast.example/wereldweer/europa").openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The page's first link ending in the text. */
    private String link(String end) throws Exception {
        // Pattern.quote keeps regex characters in end literal; the group captures the whole href
        // value, and only the first match is used.
        Matcher href = Pattern.compile("href=\"([^\"]*" + Pattern.quote(end) + ")\"").matcher(page());
        assertTrue(end, href.find());
        return href.group(1);
    }

    private static boolean follow(NativeAdsWebView webView, String url) {
        // true means the client handled the link itself instead of letting the WebView load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    @Test
    public void loadsThePageOfItsExtrasFromTheServerInItsFragment() {
        NativeAdsWebViewActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof WebViewFragment);
        assertEquals("Wereldweer", activity.getSupportActionBar().getTitle());
        assertEquals(server.baseUrl() + "/webapp.forecast.example/wereldweer/europa", shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void placeRadarAndOutsideLinksOpenTheirScreens() throws Exception {
        NativeAdsWebViewActivity activity = open();
        NativeAdsWebView webView = webView(activity);

        assertTrue(follow(webView, link("/2750837")));
        // The detail screen starts only after asynchronous work, so the test waits until a started
        // activity is queued.
        TestUtil.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2750837", detail.getStringExtra("geo_id"));
        assertEquals("De Bilt", detail.getStringExtra("name"));
        // Upper-cased so the check passes whatever case the code is stored in.
        assertEquals("NL", detail.getStringExtra("country_code").toUpperCase());

        String outside = link("/nl/de-bilt");
        assertTrue(follow(webView, outside));
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals(Uri.parse(outside), tab.getData());

        List<JaldaViaLocation> published = new ArrayList<>();
        // Subscribes before following the radar link so the place it publishes is caught; the
        // activity then finishes.
        BusKt.getSplashLocationPublisher().subscribe(published::add);
        assertTrue(follow(webView, link("regenradar/europa")));
        TestUtil.await(() -> !published.isEmpty());
        assertEquals("Europa", published.get(0).name);
        assertTrue(published.get(0).isCountryOrContinent);
        assertTrue(activity.isFinishing());
    }

    private static void pageFinished(NativeAdsWebView webView) {
        shadowOf(webView).getWebViewClient().onPageFinished(webView, webView.getUrl());
        // After onPageFinished, two simulated seconds let posted work such as the JavaScript
        // evaluation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void thePagesAdSlotsGetNativeAdsForAFreeUserAndNoneForASubscriber() throws Exception {
        NativeAdsWebView webView = webView(open());
        pageFinished(webView);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("adsInterface.onReceiveAdsInfo("));
        // The page answers through the app's JavaScript interface: its slots, then the first offset.
        Object adsInterface = shadowOf(webView).getJavascriptInterface("adsInterface");
        // Pulls the banners object literal out of the page's script, the argument the page itself
        // would pass; the lazy .*? stops at the first "}); }".
        Matcher banners = Pattern.compile("return (\\{banners: .*?\\}); \\}").matcher(page());
        assertTrue(banners.find());
        call(adsInterface, "onReceiveAdsInfo", banners.group(1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("getPositionFromTop('slot-0')"));
        // The offset arrives as a string, as through a JavaScript interface; one native ad view is
        // then added to the WebView for slot-0.
        call(adsInterface, "onOffsetReceived", "120");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, webView.getChildCount());
        assertEquals("/webapp/wereldweer/native0", StandInAdServer.requests.get(0).adUnitId);
        // The first activity is torn down before a second one is opened as a subscriber.
        controller.pause().stop().destroy();

        StandInAdServer.requests.clear();
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(
                Collections.singleton("ads.subscription.year:p1y"),
                Collections.singletonMap("ads.subscription.year:p1y", 2_000_000_000_000L)));
        NativeAdsWebView subscribed = webView(open());
        pageFinished(subscribed);
        // A subscriber's page gets no JavaScript evaluated at all, no ad views and no ad requests.
        assertNull(shadowOf(subscribed).getLastEvaluatedJavascript());
        assertEquals(0, subscribed.getChildCount());
        assertTrue(StandInAdServer.requests.isEmpty());
    }

    private static void call(Object target, String name, String argument) throws Exception {
        // getMethod finds only public methods; setAccessible lets the call go through when the
        // interface class itself is not public.
        Method method = target.getClass().getMethod(name, String.class);
        method.setAccessible(true);
        method.invoke(target, argument);
    }

    @Test
    public void fullscreenHidesTheToolbarAndBackLeavesItAlsoAfterRecreation() throws Exception {
        NativeAdsWebViewActivity activity = open();
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        // A custom view with a no-op callback puts the screen into fullscreen: the toolbar hides
        // and news_container shows.
        chrome.onShowCustomView(new View(activity), () -> { });
        assertFalse(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_container).getVisibility());
        // Back while fullscreen only leaves fullscreen; the activity stays.
        activity.onBackPressed();
        assertTrue(activity.getSupportActionBar().isShowing());
        assertFalse(activity.isFinishing());

        NativeAdsWebViewActivity recreated = controller.recreate().get();
        // The retained fragment's new web view still routes outside links.
        assertTrue(follow(webView(recreated), link("/nl/de-bilt")));
        assertEquals(Intent.ACTION_VIEW, shadowOf(recreated).getNextStartedActivity().getAction());
        // With no custom view showing, back now finishes the activity.
        recreated.onBackPressed();
        assertTrue(recreated.isFinishing());
    }
}
