/*
 * Loads a full-screen ad from the same SDK for Google Mobile Ads mediation and shows it on demand.
 * requestInterstitialAd builds the view, registers for download events and starts loading. A
 * successful download reports loaded, and any download error or oversized result reports an
 * internal error. showInterstitial only works after a request has created the view.
 */
package com.jaldavia.app.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.dranofen.mobile360sdk.AdDownloadEventListener;
import com.dranofen.mobile360sdk.DranoFenAdView;
import com.dranofen.mobile360sdk.core.ResultCode;

public class ImproveInterstitial implements CustomEventInterstitial, AdDownloadEventListener {

    private DranoFenAdView adView;
    private CustomEventInterstitialListener listener;

    @Override
    public void requestInterstitialAd(
            Context context,
            CustomEventInterstitialListener customEventInterstitialListener,
            String serverParameter,
            MediationAdRequest mediationAdRequest,
            Bundle bundle) {
        this.listener = customEventInterstitialListener;
        // Built with the extra true argument, unlike the banner adapter, and with no
        // activity-event listener.
        adView = new DranoFenAdView(context, true);
        // A null or non-numeric serverParameter makes parseInt throw before loading starts.
        adView.setPlacementId(Integer.parseInt(serverParameter));
        adView.setAdDownloadEventListener(this);
        adView.loadAd();
    }

    @Override
    public void showInterstitial() {
        // adView is null until requestInterstitialAd runs, so calling this first throws
        // NullPointerException.
        adView.showInterstitial();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.clearAdContent();
        }
    }

    @Override
    public void onPause() {
        // ignore
    }

    @Override
    public void onResume() {
        // ignore
    }

    @Override
    public void onDownloadSuccess(DranoFenAdView dranoFenAdView) {
        listener.onAdLoaded();
    }

    @Override
    public void onAdLargerThanContainer(DranoFenAdView dranoFenAdView, int width, int height) {
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
    }

    @Override
    public void onDownloadError(DranoFenAdView dranoFenAdView, ResultCode resultCode) {
        // Unlike the banner, the result code is ignored here; every download error maps to an
        // internal error.
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
    }

    @Override
    public void onDownloadBegin(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onAdLoaded(DranoFenAdView dranoFenAdView) {

    }
}
