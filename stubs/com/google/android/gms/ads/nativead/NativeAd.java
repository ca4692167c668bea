// Stand-in for Google Mobile Ads' NativeAd: the text assets of a native ad.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();
}
