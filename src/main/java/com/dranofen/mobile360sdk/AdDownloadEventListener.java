package com.dranofen.mobile360sdk;

import com.dranofen.mobile360sdk.core.ResultCode;

/**
 * Every callback receives the ad view that raised it, so one listener can serve several views.
 */
public interface AdDownloadEventListener {
    /**
     * On ad downloading begin.
     */
    void onDownloadBegin(DranoFenAdView dranoFenAdView);

    /**
     * On ad downloading complete success.
     */
    void onDownloadSuccess(DranoFenAdView dranoFenAdView);

    /**
     * On ad downloading complete error.
     */
    void onDownloadError(DranoFenAdView dranoFenAdView, ResultCode result);

    void onAdLoaded(DranoFenAdView dranoFenAdView);

    void onAdLargerThanContainer(DranoFenAdView dranoFenAdView, int width, int height);
}
