/*
 * Acts as a mediation custom-event banner. Each requestBannerAd builds a fresh PublisherAdView for
 * the unit id in serverParameter, sizes it, starts an empty request, and forwards the view's load
 * result to the mediation listener. onDestroy releases that same view, while the pause and resume
 * hooks are empty.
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

public class DFPAdapter implements CustomEventBanner {
    /**
     * Set by requestBannerAd; a later request overwrites it without destroying the earlier view.
     */
    private PublisherAdView adView;

    public DFPAdapter() {
    }

    @Override
    public void onDestroy() {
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
                // Passes the SDK error code through unchanged.
                listener.onAdFailedToLoad(error);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                listener.onAdLoaded(adView);
            }
        });

        adView.setAdUnitId(serverParameter);

        // Scales the requested dp size to pixels so the view is laid out at the banner's exact
        // size. For example, 300x250 at density 1.5 gives 450x375.
        float density = context.getResources().getDisplayMetrics().density;
        adView.setLayoutParams(new ViewGroup.LayoutParams(
                (int) (size.getWidth() * density),
                (int) (size.getHeight() * density)));
        adView.setAdSizes(size);

        PublisherAdRequest adRequest =
                new PublisherAdRequest.Builder().build();
        // Loading is asynchronous; the listener set above reports the outcome.
        adView.loadAd(adRequest);
    }
}
