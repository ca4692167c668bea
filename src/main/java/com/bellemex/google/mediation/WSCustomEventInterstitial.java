/*
 * Adapts a Bellemex AdSpace to the Google mediation custom interstitial contract.
 * requestInterstitialAd creates and configures one AdSpace with an event listener and an error
 * listener, then runs it. The inner listeners report load results, presentation and close to the
 * mediation listener stored by that request. Unlike the banner adapter, no animation or
 * media-session listener is attached.
 */
package com.bellemex.google.mediation;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.models.PrefetchStatus;
import com.bellemex.exception.ExceptionTypes;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;

/**
 * Lets Google mediation load a Bellemex AdSpace as an interstitial. Presentation and close events
 * are reported as opened and closed.
 */
public class WSCustomEventInterstitial implements CustomEventInterstitial {

    /**
     * Replaced on every requestInterstitialAd call, so onPause and onResume act on whichever
     * instance was created last.
     */
    AdSpace adSpace;
    /**
     * Read by both inner listener classes, and set at the start of requestInterstitialAd before
     * runAd can produce any callback.
     */
    CustomEventInterstitialListener customEventInterstitialListener;
    private Context context;

    public WSCustomEventInterstitial() {
    }


    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String sid, MediationAdRequest mediationAdRequest, Bundle bundle) {
        this.customEventInterstitialListener = customEventInterstitialListener;
        this.context = context;
        adSpace = new AdSpace(context);
        // Width fills the parent and height wraps the content, rather than taking a requested size
        // as the banner adapter does.
        adSpace.setLayoutParams( new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT ));
        adSpace.setAdEventListener(new AdSpaceEventListener());
        adSpace.setAdErrorEventListener(new AdSpaceErrorEventListener());
        adSpace.setSID(sid);
        adSpace.setGPSEnabled(true);
        adSpace.setAutoUpdate(false);
        adSpace.setAutoStart(false);
        adSpace.setContentDescription("AdSpace");
        // Both listeners are attached above, so events from this load reach them.
        adSpace.runAd();
    }

    @Override
    public void showInterstitial() {

    }

    @Override
    public void onDestroy() {
        // Covers the case where mediation destroys the adapter before any request has created the
        // view.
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
     * Four callbacks are forwarded: loaded, no ad, presented as opened and closed as closed. The
     * rest are ignored.
     */
    private class AdSpaceEventListener implements AdEventListener  {

        public AdSpaceEventListener() {
        }

        @Override
        public void onAdLoaded(AdSpace adSpace, AdInfo.AdType adType) {
            // Unlike the banner path, no view is handed over, and mediation is only told that the
            // load succeeded.
            customEventInterstitialListener.onAdLoaded();
        }

        @Override
        public void onNoAdRecieved(AdSpace adSpace) {
            // 0: internal error
            customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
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
            customEventInterstitialListener.onAdOpened();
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
            customEventInterstitialListener.onAdClosed();
        }
    }

    private class AdSpaceErrorEventListener implements  AdErrorEventListener {
        public AdSpaceErrorEventListener() {

        }

        @Override
        public void onFailedWithError(Object o, ExceptionTypes exceptionTypes, String s, Exception e) {
            // NETWORK_ERROR, HTTP_ERROR and CONNECTION_LIMIT_ERROR give the network code, and any
            // other type gives the internal code. The message and exception arguments are dropped.
            switch (exceptionTypes) {
                case NETWORK_ERROR:
                case HTTP_ERROR:
                case CONNECTION_LIMIT_ERROR:
                    // 2: network error
                    customEventInterstitialListener.onAdFailedToLoad(2);
                    break;
                default:
                    // 0: internal error
                    customEventInterstitialListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                    break;
            }
        }
    }
}
