/*
 * Calls two groups of ad-network custom events the way mediation does, using one Reports object as
 * both the banner and the interstitial listener, and checks which callbacks fire. The tests expect
 * no ad to be served. They check the failure codes the events pass on, how many requests were
 * logged under the AdController tag, and that a destroyed event hears nothing more. Answers reach
 * the listener through posted work, so each step idles the main looper before checking.
 */
package com.jaldavia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.bellemex.google.mediation.WSCustomEventBanner;
import com.bellemex.google.mediation.WSCustomEventInterstitial;
import com.dranofen.mobile360sdk.DranoFenAdView;
import com.dranofen.mobile360sdk.core.ResultCode;
import com.dranofen.mobile360sdk.core.UserLocation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The DranoFen and Bellemex custom events, called as Google's mediation calls them: each asks its
 * SDK's stand-in, which has no ad server and answers no ad, and reports that to the listener.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationCustomEventsTest {

    /**
     * Short names for the two AdRequest codes the first test expects.
     */
    private static final int NO_FILL = AdRequest.ERROR_CODE_NO_FILL;
    private static final int INTERNAL = AdRequest.ERROR_CODE_INTERNAL_ERROR;

    /** What mediation hears from a custom event: failure codes, or "loaded". */
    static class Reports implements CustomEventBannerListener, CustomEventInterstitialListener {
        /**
         * Every callback is recorded in arrival order, so the assertions compare whole sequences
         * and catch extra calls as well as missing ones.
         */
        final List<Object> heard = new ArrayList<>();

        @Override
        public void onAdLoaded(View view) {
            heard.add("loaded");
        }

        /**
         * The interstitial's load callback has no view; it records the same word as the banner
         * form.
         */
        @Override
        public void onAdLoaded() {
            heard.add("loaded");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            heard.add(errorCode);
        }

        @Override
        public void onAdOpened() {
            heard.add("opened");
        }

        @Override
        public void onAdClosed() {
            heard.add("closed");
        }
    }

    /**
     * Runs the work posted to the main looper, which is where the events deliver their results.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts the log lines under the AdController tag that match this text exactly, which shows
     * how many requests an event made.
     */
    private static long requestsLogged(String text) {
        return ShadowLog.getLogsForTag("AdController").stream().filter(l -> l.msg.equals(text)).count();
    }

    @Test
    public void improveCustomEventsReportNoAdAndErrors() {
        Context context = RuntimeEnvironment.getApplication();
        Reports banner = new Reports();
        ImproveAdapter adapter = new ImproveAdapter();
        adapter.requestBannerAd(context, banner, "123", AdSize.BANNER, null, null);
        idle();
        assertEquals(List.of(NO_FILL), banner.heard);
        // One banner request yields exactly one NO_FILL and one logged request for placement 123.
        assertEquals(1, requestsLogged("Ad request for placement 123"));

        // the SDK's other result codes, and an ad too large for its place, are internal errors
        DranoFenAdView view = new DranoFenAdView(context);
        // These listener callbacks are called directly on the adapter with a view made for this
        // check. Each one goes to the listener set by the earlier request, after its NO_FILL.
        adapter.onDownloadError(view, new ResultCode(500, "Server error"));
        adapter.onAdLargerThanContainer(view, 728, 90);
        assertEquals(List.of(NO_FILL, INTERNAL, INTERNAL), banner.heard);
        adapter.onDestroy();

        // the interstitial loads on request and again, without delays, when it is shown
        Reports interstitial = new Reports();
        ImproveInterstitial event = new ImproveInterstitial();
        event.requestInterstitialAd(context, interstitial, "456", null, null);
        idle();
        event.showInterstitial();
        idle();
        assertEquals(List.of(INTERNAL, INTERNAL), interstitial.heard);
        // The two logged requests for 456 show that showInterstitial loaded again. Both loads
        // ended in INTERNAL, not in the NO_FILL the banner got.
        assertEquals(2, requestsLogged("Ad request for placement 456"));

        UserLocation custom = new UserLocation(52.37, 4.89);
        view.setCustomLocation(custom);
        // assertSame requires the very object that was set, not an equal copy.
        assertSame(custom, view.getUserLocation());
    }

    @Test
    public void bellemexCustomEventsReportNoAdOrNetworkError() {
        Context context = RuntimeEnvironment.getApplication();
        Reports banner = new Reports();
        WSCustomEventBanner bannerEvent = new WSCustomEventBanner();
        bannerEvent.requestBannerAd(context, banner, "sid-1", AdSize.BANNER, null, null);
        Reports interstitial = new Reports();
        WSCustomEventInterstitial interstitialEvent = new WSCustomEventInterstitial();
        interstitialEvent.requestInterstitialAd(context, interstitial, "sid-2", null, null);
        idle();
        interstitialEvent.showInterstitial();
        idle();
        assertEquals(List.of(0), banner.heard);
        // Each event reports code 0 once, and showInterstitial adds no report.
        assertEquals(List.of(0), interstitial.heard);

        // without a connection: a network error (2); a destroyed event hears nothing more
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network both requests are made again. The interstitial is destroyed
        // before the looper runs, so its answer must not reach the listener.
        bannerEvent.requestBannerAd(context, banner, "sid-1", AdSize.BANNER, null, null);
        interstitialEvent.requestInterstitialAd(context, interstitial, "sid-2", null, null);
        interstitialEvent.onDestroy();
        idle();
        // The banner's list gains a 2 after its 0, while the interstitial's list still holds only
        // its first 0.
        assertEquals(List.of(0, 2), banner.heard);
        assertEquals(List.of(0), interstitial.heard);
    }
}
