/*
 * Adapts one banner from the DranoFen SDK to the Google Mobile Ads custom-event banner contract.
 * requestBannerAd builds the view, registers this object for both download and activity events,
 * and starts the load; the SDK then drives the outcome through the callbacks. onDownloadSuccess
 * records the view's downloaded size and hands the view over as loaded, and onAdAttachedToActivity
 * later reapplies that size and resizes the parent. Download errors and oversized ads are reported
 * as load failures through the stored listener.
 */
package com.jaldavia.app.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.dranofen.mobile360sdk.AdActivityEventListener;
import com.dranofen.mobile360sdk.AdDownloadEventListener;
import com.dranofen.mobile360sdk.DranoFenAdView;
import com.dranofen.mobile360sdk.core.AdSizeUtils;
import com.dranofen.mobile360sdk.core.ResultCode;

import timber.log.Timber;

public class ImproveAdapter implements CustomEventBanner, AdActivityEventListener, AdDownloadEventListener {

    private DranoFenAdView adView;
    private CustomEventBannerListener listener;

    /**
     * Ad size in pixels, taken from the view's layout params after download; both stay 0 until
     * onDownloadSuccess runs, so onAdAttachedToActivity depends on that order.
     */
    private int width;
    private int height;

    @Override
    public void requestBannerAd(
            Context context,
            CustomEventBannerListener customEventBannerListener,
            String serverParameter,
            AdSize adSize,
            MediationAdRequest mediationAdRequest,
            Bundle bundle) {
        // The listener must be stored before loadAd, since every result callback below reports
        // through it.
        this.listener = customEventBannerListener;
        adView = new DranoFenAdView(context);
        // serverParameter must be a decimal placement id; a null or non-numeric value makes
        // parseInt throw NumberFormatException before any load starts.
        adView.setPlacementId(Integer.parseInt(serverParameter));
        Timber.d("Improve ads: size: " + adSize);
        Timber.d("Improve ads: dpsize: %d,%d",
                AdSizeUtils.dpToPx(adSize.getWidth(), context),
                AdSizeUtils.dpToPx(adSize.getHeight(), context));
        // The view starts as WRAP_CONTENT in both directions; the requested adSize is only logged,
        // and the real size comes from the downloaded ad.
        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        adView.setAdDownloadEventListener(this);
        adView.setAdActivityEventListener(this);
        adView.loadAd();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.clearAdContent();
        }
    }

    @Override
    public void onPause() {
        adView.onPause();
    }

    @Override
    public void onResume() {
        adView.onResume();
    }

    @Override
    public void onDownloadBegin(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onDownloadSuccess(DranoFenAdView dranoFenAdView) {
        width = dranoFenAdView.getLayoutParams().width;
        height = dranoFenAdView.getLayoutParams().height;
        // The view itself is passed on as the banner, so the mediation layer places this same
        // instance.
        listener.onAdLoaded(dranoFenAdView);
    }

    @Override
    public void onDownloadError(DranoFenAdView dranoFenAdView, ResultCode resultCode) {
        // A result code of 200 is reported as no fill, and every other code as an internal error.
        listener.onAdFailedToLoad(resultCode.getCode() == 200 ? AdRequest.ERROR_CODE_NO_FILL : AdRequest.ERROR_CODE_INTERNAL_ERROR);
    }

    @Override
    public void onAdLoaded(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onAdLargerThanContainer(DranoFenAdView dranoFenAdView, int width, int height) {
        // An ad larger than its container counts as a failed load with an internal error.
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
    }

    @Override
    public void onAdAttachedToActivity(DranoFenAdView dranoFenAdView) {
        // Expects the view's params to be FrameLayout params, so a parent of another layout type
        // makes this cast throw ClassCastException; the saved size is then reapplied and the ad
        // centred.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) dranoFenAdView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER;
        // The parent keeps its own width but takes the ad's height, so a 320x50 download leaves
        // the parent at its old width and 50 pixels tall.
        ViewGroup.LayoutParams parentLayoutParams = ((ViewGroup) dranoFenAdView.getParent()).getLayoutParams();
        ((ViewGroup) dranoFenAdView.getParent()).setLayoutParams(
                new ViewGroup.LayoutParams(parentLayoutParams.width, height));

    }

    @Override
    public void onAdDetachedFromActivity(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onAdClicked(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onAdExpanded(DranoFenAdView dranoFenAdView, int width, int height) {

    }

    @Override
    public void onAdResized(DranoFenAdView dranoFenAdView, int width, int height) {

    }

    @Override
    public void onAdCollapsed(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onAdExpandStarted(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onAdResizeStarted(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onAdCollapseStarted(DranoFenAdView dranoFenAdView) {

    }

    @Override
    public void onPictureStored() {

    }

    @Override
    public void onPictureStoreError(String message) {

    }
}
