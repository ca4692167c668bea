// Stand-in for Google Mobile Ads' CustomEventInterstitialListener (SDK 19.x): an interstitial custom
// event reports its load to mediation.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {

    void onAdLoaded();
}
