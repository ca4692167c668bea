// Stand-in for Google Mobile Ads' NativeAppInstallAd (SDK 19.x): the app-install ad that the stand-in
// AdLoader hands to its listener.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd {

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
