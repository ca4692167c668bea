// Stand-in for the Bellemex SDK's AdEventListener: an AdSpace's load and presentation events.
package com.bellemex.interfaces;

import com.bellemex.AdInfo;
import com.bellemex.AdSpace;
import com.bellemex.adspace.models.PrefetchStatus;

public interface AdEventListener {

    void onAdLoaded(AdSpace adSpace, AdInfo.AdType adType);

    void onNoAdRecieved(AdSpace adSpace);

    void onAdLoading(AdSpace adSpace);

    void onPrefetchAd(AdSpace adSpace, PrefetchStatus prefetchStatus);

    void onAdPresenting(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType);

    void onAdPresented(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType);

    void onAdDismissing(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType);

    void onAdDismissed(AdSpace adSpace, boolean isCallToAction, AdInfo.AdType adType);

    void onAdClosing(AdSpace adSpace, AdInfo.AdType adType);

    void onAdClosed(AdSpace adSpace, AdInfo.AdType adType);
}
