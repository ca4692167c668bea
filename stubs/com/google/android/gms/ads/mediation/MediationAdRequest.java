// Stand-in for Google Mobile Ads' MediationAdRequest: the request that mediation hands to a
// custom event (its targeting members are not used here).
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
