package com.jaldavia.app.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.StandInAdServer;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad views by zone and tag, and the Ad Manager custom event.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void fillAgain() {
        StandInAdServer.fill = true;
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
        adapter.requestBannerAd(context, listener, "/4321/app_rectangle", new AdSize(300, 250), null, null);
        shadowOf(Looper.getMainLooper()).idle();
        View banner = (View) reports.get(0);
        float density = context.getResources().getDisplayMetrics().density;
        assertEquals((int) (300 * density), banner.getLayoutParams().width);
        assertEquals("/4321/app_rectangle", StandInAdServer.requests.get(StandInAdServer.requests.size() - 1).adUnitId);

        StandInAdServer.fill = false;
        adapter.requestBannerAd(context, listener, "/4321/app_rectangle", AdSize.BANNER, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, reports.get(1));
    }
}
