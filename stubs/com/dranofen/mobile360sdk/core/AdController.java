// Stand-in for the DranoFen SDK's AdController, which fetches a placement's ad from the SDK's ad
// server. No such server can be reached here: every request is answered, on a later turn of the
// main looper as a server's answer would come, with "no ad" (result code 200: the server answered
// and had no ad for the placement), which the ad view's download listener hears.
package com.dranofen.mobile360sdk.core;

import android.os.Handler;
import android.os.Looper;

public class AdController {

    private static final String TAG = AdController.class.getSimpleName();

    private final BaseAdView view;
    private final EventManager eventManager;
    private final AdLogger adLog;
    private final String scriptPath;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable noAd = new Runnable() {
        @Override
        public void run() {
            adLog.info(TAG, "No ad for placement " + view.getPlacementId());
            eventManager.fireDownloadError(view, new ResultCode(200, "No ad"));
        }
    };

    AdController(BaseAdView view, EventManager eventManager, AdLogger adLog, String scriptPath) {
        this.view = view;
        this.eventManager = eventManager;
        this.adLog = adLog;
        this.scriptPath = scriptPath;
    }

    void requestAd() {
        adLog.info(TAG, "Ad request for placement " + view.getPlacementId());
        eventManager.fireDownloadBegin(view);
        handler.removeCallbacks(noAd);
        handler.post(noAd);
    }

    /** Shows ad content with the MRAID script before it. */
    void loadAdContent(String contentBody) {
        view.loadDataWithBaseURL(view.getBaseUrl(),
                "<script src=\"file://" + scriptPath + "\"></script>" + contentBody, "text/html", "UTF-8", null);
    }

    /** Drops an answer still on its way. */
    void stop() {
        handler.removeCallbacks(noAd);
    }
}
