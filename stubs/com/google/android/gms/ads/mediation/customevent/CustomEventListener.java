// Stand-in for Google Mobile Ads' CustomEventListener (SDK 19.x): what a custom event reports back to
// mediation.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventListener {

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClosed();
}
