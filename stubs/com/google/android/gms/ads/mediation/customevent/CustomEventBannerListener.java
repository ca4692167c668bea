// Stand-in for Google Mobile Ads' CustomEventBannerListener (SDK 19.x): a banner custom event hands
// its loaded view to mediation.
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener extends CustomEventListener {

    void onAdLoaded(View view);
}
