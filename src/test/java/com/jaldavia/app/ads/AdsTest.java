/*
 * Drives the Ads helpers under Robolectric against StandInAdServer. Its static fill flag decides
 * whether a request is answered, and its requests list records each request made. Each test builds
 * ad views inside a wrapper, reaches the AdView through the wrapper's tag, and checks visibility,
 * padding and the targeting extras that were sent. Other checks cover pausing and destroying,
 * which go by the tag given when the view was created, and the DFPAdapter custom event, which
 * reports either a banner or a no-fill code. Answers arrive through the main looper, so each test
 * idles it before checking.
 */
package com.jaldavia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import com.jaldavia.app.R;

/**
 * Ad views by zone and tag, and the Ad Manager custom event.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * fill is static and shared by all tests, so it is switched back after each test to keep a
     * no-fill test from affecting the next one.
     */
    @After
    public void fillAgain() {
        StandInAdServer.fill = true;
    }

    private static AdView adViewOf(View wrapper) {
        // createAdViewWithListener returns a wrapper, and the AdView is kept on it as a tag under
        // the R.id.native_ad_view key.
        return (AdView) wrapper.getTag(R.id.native_ad_view);
    }

    @Test
    public void zoneGetsItsBannerOnceAnsweredAndOnlyItsTagPauses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test expects the site targeting value asserted below to follow this stored country.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("country_short", "DE").commit();
        FrameLayout container = new FrameLayout(activity);
        // Plain objects serve as tags, so pausing and destroying can only match views by the
        // identity of the object each view was created with.
        Object home = new Object();
        Object other = new Object();
        AtomicInteger loaded = new AtomicInteger();
        View first = Ads.createAdViewWithListener(activity,
                Ads.createAdRequest(activity, Ads.TargetZone.WEERPLAZA_HOME, null, "https://app.weather.example/", null),
                container, "/4321/app_BannerFooter", home, new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        loaded.incrementAndGet();
                    }
                });
        View second = Ads.createAdViewWithListener(activity,
                Ads.createAdRequestWithoutContentUrl(activity, Ads.TargetZone.WEERPLAZA_OTHER, null, null),
                container, "/4321/app_other", other, null);
        // Until the looper runs no answer has arrived, so the ad view starts out GONE.
        assertEquals(View.GONE, adViewOf(first).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, adViewOf(first).getVisibility());
        assertEquals(1, loaded.get());
        // A filled banner gives its wrapper 8 dp of top padding in pixels; at a density of 2.0
        // that would be 16.
        assertEquals((int) (8 * activity.getResources().getDisplayMetrics().density), first.getPaddingTop());
        // The first view was requested before the second, so the second-to-last recorded request
        // belongs to the home zone.
        StandInAdServer.Request request = StandInAdServer.requests.get(StandInAdServer.requests.size() - 2);
        assertEquals("/4321/app_BannerFooter", request.adUnitId);
        assertEquals(50, request.size.getHeight());
        Bundle targeting = ((AdManagerAdRequest) request.request).getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("WEERPLAZA_HOME", targeting.getString("zone"));
        assertEquals("forecast-de.example", targeting.getString("site"));
        assertEquals("No", targeting.getString("TCFPAads"));

        Ads.pauseAds(home);
        assertTrue(adViewOf(first).isPaused());
        assertFalse(adViewOf(second).isPaused());
        // A null tag also resumes views that were created with a tag, as the first view shows.
        Ads.resumeAds(null);
        assertFalse(adViewOf(first).isPaused());
        Ads.destroyAds(other);
        assertTrue(adViewOf(second).isDestroyed());
        assertFalse(adViewOf(first).isDestroyed());
        Ads.destroyAds(null);
    }

    @Test
    public void unfilledZoneStaysHidden() {
        StandInAdServer.fill = false;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A null zone, content URL and tag are all accepted.
        View wrapper = Ads.createAdViewWithListener(activity,
                Ads.createAdRequestWithoutContentUrl(activity, null, null, null),
                new FrameLayout(activity), "/4321/app_other", null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // With fill off no ad arrives, so the view stays hidden and the wrapper gets none of the 8
        // dp padding.
        assertEquals(View.GONE, adViewOf(wrapper).getVisibility());
        assertEquals(0, wrapper.getPaddingTop());
    }

    @Test
    public void dfpCustomEventReportsItsBannerOrNoFill() {
        Context context = RuntimeEnvironment.getApplication();
        List<Object> reports = new ArrayList<>();
        CustomEventBannerListener listener = new CustomEventBannerListener() {
            @Override
            public void onAdLoaded(View view) {
                reports.add(view);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                reports.add(errorCode);
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {
            }
        };
        DFPAdapter adapter = new DFPAdapter();
        // A 300 by 250 dp request is expected to come back as a view whose layout width is 300 dp
        // converted to pixels.
        adapter.requestBannerAd(context, listener, "/4321/app_rectangle", new AdSize(300, 250), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The first report must be the banner view; a failure code here would fail this cast.
        View banner = (View) reports.get(0);
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals((int) (300 * density), banner.getLayoutParams().width);
        assertEquals("/4321/app_rectangle", StandInAdServer.requests.get(StandInAdServer.requests.size() - 1).adUnitId);

        StandInAdServer.fill = false;
        adapter.requestBannerAd(context, listener, "/4321/app_rectangle", AdSize.BANNER, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The same adapter, with fill off, adds ERROR_CODE_NO_FILL as the second report.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, reports.get(1));
    }
}
