// Stand-in for Google Mobile Ads' NativeAdOptions (SDK 19.x): the stand-in AdLoader takes the
// defaults.
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {

    private NativeAdOptions() {
    }

    public static final class Builder {
        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
