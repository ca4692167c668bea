/*
 * Adapts a Bellemex AdSpace view to the Google mediation custom banner contract. requestBannerAd
 * builds and configures one AdSpace, attaches four inner listeners and starts it. Those listeners
 * then turn AdSpace callbacks into calls on the mediation listener stored by the same request. The
 * inner classes read the outer customEventBannerListener field, so they depend on requestBannerAd
 * having set it. onPause, onResume and onDestroy act on the AdSpace created by the latest request.
 */
package com.bellemex.google.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.models.AnimationDirection;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaSessionEventListener;

import timber.log.Timber;

/**
 * Lets Google mediation load a Bellemex AdSpace as a banner. Load results, and expand, collapse
 * and media sessions, are forwarded to the mediation listener as loaded, failed, opened or closed.
 */
public class WSCustomEventBanner implements CustomEventBanner {

    /**
     * Replaced with a new view on each requestBannerAd call.
     */
    AdSpace adSpace;
    /**
     * Read by all four inner listener classes and null until requestBannerAd runs.
     */
    CustomEventBannerListener customEventBannerListener;
    private Context context;

    public WSCustomEventBanner() {
    }


    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String sid, AdSize adSize, MediationAdRequest mediationAdRequest, Bundle bundle) {
        Timber.d("Requesting bellemex ad!");
        this.context = context;
        this.customEventBannerListener = customEventBannerListener;
        adSpace = new AdSpace(context);
        // Width is fixed from the requested size, while height follows the ad content.
        int bannerHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        float scale = context.getResources().getDisplayMetrics().density;
        // AdSize width is in density-independent pixels, so it is scaled to physical pixels. For
        // example, 320 at density 2.0 gives 640, and 320 at density 1.33 gives 425.6, which the
        // cast truncates to 425.
        int bannerWidth = (int) (adSize.getWidth()*scale);
        adSpace.setLayoutParams( new ViewGroup.LayoutParams(bannerWidth, bannerHeight ));
        // All listeners and settings are applied before runAd, so callbacks from this load already
        // have their receivers in place.
        adSpace.setAdEventListener(new AdSpaceEventListener());
        adSpace.setAdErrorEventListener(new AdSpaceErrorEventListener());
        adSpace.setAdAnimationEventListener(new AdSpaceAdAnimationEventListener());
        adSpace.setAdMediaSessionEventListener(new AdSpaceMediaSessionEventListener());
        adSpace.setSID(sid);
        adSpace.setGPSEnabled(true);
        // Auto update and auto start are both switched off, so the load here begins with the
        // explicit runAd call below.
        adSpace.setAutoUpdate(false);
        adSpace.setAutoStart(false);
        adSpace.setContentDescription("AdSpace");
        adSpace.runAd();
    }

    @Override
    public void onDestroy() {
        // onDestroy can arrive before any request has created the view, when adSpace is still
        // null.
        if (adSpace != null) {
            adSpace.destroy();
        }
    }

    @Override
    public void onPause() {
        adSpace.pause();
    }

    @Override
    public void onResume() {
        adSpace.resume();
    }

    /**
     * Only the loaded and no-ad callbacks reach mediation; every other lifecycle callback is
     * accepted and ignored.
     */
    private class AdSpaceEventListener implements AdEventListener  {

        public AdSpaceEventListener() {
        }

        @Override
        public void onAdLoaded(AdSpace adSpace, AdInfo.AdType adType) {
            // The AdSpace passed in the callback shadows the field and is handed to mediation as
            // the banner view to show.
            customEventBannerListener.onAdLoaded(adSpace);
        }

        @Override
        public void onNoAdRecieved(AdSpace adSpace) {
            // 0: internal error
            customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
        }

        @Override
        public void onAdLoading(AdSpace adSpace) {

        }

        @Override
        public void onPrefetchAd(AdSpace adSpace, PrefetchStatus prefetchStatus) {

        }

        @Override
        public void onAdPresenting(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType) {

        }

        @Override
        public void onAdPresented(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType) {

        }

        @Override
        public void onAdDismissing(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType) {

        }

        @Override
        public void onAdDismissed(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType) {

        }

        @Override
        public void onAdClosing(AdSpace adSpace, AdInfo.AdType adType) {

        }

        @Override
        public void onAdClosed(AdSpace adSpace, AdInfo.AdType adType) {

        }
    }

    /**
     * A media session starting is reported to mediation as the banner opening, and its end as the
     * banner closing.
     */
    private class AdSpaceMediaSessionEventListener implements  AdMediaSessionEventListener {
        public AdSpaceMediaSessionEventListener() {

        }

        @Override
        public void onMediaSessionStarting(AdSpace adSpace) {
            if (customEventBannerListener != null) {
                customEventBannerListener.onAdOpened();
            }
        }

        @Override
        public void onMediaSessionFinished(AdSpace adSpace) {
            if (customEventBannerListener != null) {
                customEventBannerListener.onAdClosed();
            }
        }
    }

    /**
     * Only expand and collapse reach mediation, as opened and closed, and the animation and resize
     * callbacks are ignored. Both this listener and the media-session listener report opened and
     * closed, and nothing pairs one source with the other.
     */
    private class AdSpaceAdAnimationEventListener implements AdAnimationEventListener {

        public AdSpaceAdAnimationEventListener() {

        }

        @Override
        public void onAnimatingOut(AdSpace adSpace, int i, int i1, int i2, int i3) {

        }

        @Override
        public void onAnimatedOut(AdSpace adSpace, int i, int i1, int i2, int i3) {

        }

        @Override
        public void onAnimatingIn(AdSpace adSpace, int i, int i1, int i2, int i3) {

        }

        @Override
        public void onAnimatedIn(AdSpace adSpace, int i, int i1, int i2, int i3) {

        }

        @Override
        public void onAdExpanded(AdSpace adSpace, AnimationDirection animationDirection, int i, int i1) {
            if (customEventBannerListener != null) {
                customEventBannerListener.onAdOpened();
            }
        }

        @Override
        public void onAdCollapsed(AdSpace adSpace, AnimationDirection animationDirection, int i, int i1) {
            if (customEventBannerListener != null) {
                customEventBannerListener.onAdClosed();
            }
        }

        @Override
        public void onAdResized(AdSpace adSpace, int i, int i1) {

        }
    }

    private class AdSpaceErrorEventListener implements  AdErrorEventListener {
        public AdSpaceErrorEventListener() {

        }

        @Override
        public void onFailedWithError(Object o, ExceptionTypes exceptionTypes, String s, Exception e) {
            // Three transport-level types map to the network code, and every other ExceptionTypes
            // value falls to the default branch as an internal error. The message and exception
            // arguments are not passed on.
            switch (exceptionTypes) {
                case NETWORK_ERROR:
                case HTTP_ERROR:
                case CONNECTION_LIMIT_ERROR:
                    // 2: network error
                    customEventBannerListener.onAdFailedToLoad(2);
                    break;
                default:
                    // 0: internal error
                    customEventBannerListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    break;
            }
        }
    }
}
