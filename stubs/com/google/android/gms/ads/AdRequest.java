// Stand-in for Google Mobile Ads' AdRequest (SDK 19.x): the targeting a request carries to the
// stand-in ad server (network extras by adapter class, content URL).
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.Map;

public class AdRequest {

    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Map<Class<?>, Bundle> networkExtras;
    private final String contentUrl;

    protected AdRequest(Map<Class<?>, Bundle> networkExtras, String contentUrl) {
        this.networkExtras = networkExtras;
        this.contentUrl = contentUrl;
    }

    public Bundle getNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass) {
        return networkExtras.get(adapterClass);
    }
}
