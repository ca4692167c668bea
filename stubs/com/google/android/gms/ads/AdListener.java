// Stand-in for Google Mobile Ads' AdListener (SDK 19.x): the stand-in ad views call onAdLoaded when
// the stand-in ad server answers with an ad, and both onAdFailedToLoad forms on "no fill".
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    /** The 19.x form with the error code only. */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
