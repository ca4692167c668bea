// Stand-in for the ad server behind Google Mobile Ads and Ad Manager, which can't be reached here.
// Every request that the stand-in SDK (AdView, PublisherAdView, AdLoader) sends comes here: it is
// recorded in `requests` and answered on the main thread, on a later turn of its looper, as a
// server's answer would come: with an ad while `fill` is true (the default), otherwise with
// "no fill" (AdRequest.ERROR_CODE_NO_FILL). A test may switch `fill` and read `requests`.
// The ad shown is a plain placeholder (see BaseAdView).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInAdServer {

    public static volatile boolean fill = true;

    public static final List<Request> requests = new CopyOnWriteArrayList<>();

    /** One request as it arrived: the ad unit, the size asked for (null for native ads), the request. */
    public static final class Request {
        public final String adUnitId;
        public final AdSize size;
        public final Object request;

        Request(String adUnitId, AdSize size, Object request) {
            this.adUnitId = adUnitId;
            this.size = size;
            this.request = request;
        }
    }

    private StandInAdServer() {
    }

    public static void send(String adUnitId, AdSize size, Object request, Runnable onAd, Runnable onNoFill) {
        requests.add(new Request(adUnitId, size, request));
        new Handler(Looper.getMainLooper()).post(fill ? onAd : onNoFill);
    }
}
