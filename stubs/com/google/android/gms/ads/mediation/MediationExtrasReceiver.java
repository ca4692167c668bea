// Stand-in for Google Mobile Ads' MediationExtrasReceiver: marks an adapter that network extras are
// keyed by.
package com.google.android.gms.ads.mediation;

public interface MediationExtrasReceiver {
}
