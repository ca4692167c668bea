/*
 * Serves banners for a mediation custom event by building a PublisherAdView on each
 * requestBannerAd call, loading it for the unit id passed as the server parameter, and relaying
 * load success or failure to the mediation listener. The view is kept in a field so that onDestroy
 * can release it. onPause and onResume do nothing.
 */
package com.jaldavia.app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import timber.log.Timber;

public class ApxAdapter implements CustomEventBanner {
    /**
     * Replaced on every requestBannerAd, so onDestroy releases only the most recent view. It stays
     * null until the first request.
     */
    private PublisherAdView adView;

    public ApxAdapter() {
    }

    @Override
    public void onDestroy() {
        // Covers the case where the adapter is destroyed before any banner was requested.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestBannerAd(
            Context context,
            final CustomEventBannerListener listener,
            String serverParameter,
            AdSize size,
            MediationAdRequest request,
            Bundle customParameters) {
        adView = new PublisherAdView(context);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                listener.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Hands the loaded view itself to mediation for display.
                listener.onAdLoaded(adView);
            }
        });

        adView.setAdUnitId(serverParameter);

        Timber.d("adsize: %s", size.toString());
        // AdSize is in density-independent pixels but layout params take physical pixels. For
        // example, a 320x50 banner at density 2.0 becomes 640x100, and the int casts truncate any
        // fraction.
        float density = context.getResources().getDisplayMetrics().density;
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (size.getWidth() * density),
                (int) (size.getHeight() * density)));
        adView.setAdSizes(size);

        PublisherAdRequest adRequest =
                new PublisherAdRequest.Builder().build();
        adView.loadAd(adRequest);
    }
}
