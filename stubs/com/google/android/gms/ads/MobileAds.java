// Stand-in for Google Mobile Ads' MobileAds (play-services-ads is not served): there is no SDK to
// start here; the stand-in ad views answer from StandInAdServer without it.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    private MobileAds() {
    }

    public static void initialize(Context context) {
    }
}
