// Stand-in for the DranoFen SDK's EventManager: holds the listeners set on an ad view and tells
// them its events.
package com.dranofen.mobile360sdk.core;

import com.dranofen.mobile360sdk.AdActivityEventListener;
import com.dranofen.mobile360sdk.AdDownloadEventListener;
import com.dranofen.mobile360sdk.DranoFenAdView;
import com.dranofen.mobile360sdk.LogEventHandler;

public class EventManager {

    private AdDownloadEventListener downloadListener;
    private AdActivityEventListener activityListener;
    private LogEventHandler logEventHandler;

    public void setAdDownloadEventListener(AdDownloadEventListener listener) {
        downloadListener = listener;
    }

    public void setAdActivityEventListener(AdActivityEventListener listener) {
        activityListener = listener;
    }

    public void setLogEventHandler(LogEventHandler handler) {
        logEventHandler = handler;
    }

    void fireDownloadBegin(BaseAdView view) {
        if (downloadListener != null) {
            downloadListener.onDownloadBegin((DranoFenAdView) view);
        }
    }

    void fireDownloadError(BaseAdView view, ResultCode result) {
        if (downloadListener != null) {
            downloadListener.onDownloadError((DranoFenAdView) view, result);
        }
    }

    void fireAdLoaded(BaseAdView view) {
        if (downloadListener != null) {
            downloadListener.onAdLoaded((DranoFenAdView) view);
        }
    }

    void fireAdClicked(BaseAdView view) {
        if (activityListener != null) {
            activityListener.onAdClicked((DranoFenAdView) view);
        }
    }

    void fireAdAttached(BaseAdView view) {
        if (activityListener != null) {
            activityListener.onAdAttachedToActivity((DranoFenAdView) view);
        }
    }

    void fireAdDetached(BaseAdView view) {
        if (activityListener != null) {
            activityListener.onAdDetachedFromActivity((DranoFenAdView) view);
        }
    }

    void fireAdCollapseStarted(BaseAdView view) {
        if (activityListener != null) {
            activityListener.onAdCollapseStarted((DranoFenAdView) view);
        }
    }

    void fireAdCollapsed(BaseAdView view) {
        if (activityListener != null) {
            activityListener.onAdCollapsed((DranoFenAdView) view);
        }
    }

    void firePictureStored() {
        if (activityListener != null) {
            activityListener.onPictureStored();
        }
    }

    void firePictureStoreError(String message) {
        if (activityListener != null) {
            activityListener.onPictureStoreError(message);
        }
    }

    /** Returns true when the app's log handler took the line. */
    boolean fireLogEvent(int priority, String content) {
        return logEventHandler != null && logEventHandler.handleLogEvent(priority, content);
    }
}
