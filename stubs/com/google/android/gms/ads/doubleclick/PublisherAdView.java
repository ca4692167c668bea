// Stand-in for Google Mobile Ads' PublisherAdView (DFP, SDK 19.x): a stand-in banner view (see
// BaseAdView) answered by StandInAdServer; of several sizes it asks for the first.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public class PublisherAdView extends BaseAdView {

    public PublisherAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes[0]);
    }

    public void loadAd(PublisherAdRequest request) {
        send(request);
    }
}
