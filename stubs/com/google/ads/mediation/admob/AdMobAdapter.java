// Stand-in for Google Mobile Ads' AdMobAdapter: here only the key under which a request's network
// extras (the ad server's targeting) are kept.
package com.google.ads.mediation.admob;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

public final class AdMobAdapter implements MediationExtrasReceiver {
}
