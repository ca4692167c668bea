// Stand-in for Google Mobile Ads' AdManagerAdRequest: an AdRequest (network extras, content URL)
// that also carries the publisher-provided id.
package com.google.android.gms.ads.admanager;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationExtrasReceiver;

import java.util.HashMap;
import java.util.Map;

public class AdManagerAdRequest extends AdRequest {

    private final String publisherProvidedId;

    private AdManagerAdRequest(Builder builder) {
        super(builder.networkExtras, builder.contentUrl);
        publisherProvidedId = builder.publisherProvidedId;
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> networkExtras = new HashMap<>();
        private String contentUrl;
        private String publisherProvidedId;

        public Builder addNetworkExtrasBundle(Class<? extends MediationExtrasReceiver> adapterClass, Bundle extras) {
            networkExtras.put(adapterClass, extras);
            return this;
        }

        /**
         * This stub takes any value, unlike Google Mobile Ads, which rejects a null, empty or
         * over-long content URL.
         */
        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder setPublisherProvidedId(String publisherProvidedId) {
            this.publisherProvidedId = publisherProvidedId;
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(this);
        }
    }
}
