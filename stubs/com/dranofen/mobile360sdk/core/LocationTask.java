// Stand-in for the DranoFen SDK's LocationTask: reads the user's last known location into the ad
// view (BaseAdView.updateUserLocation) on the main looper, unless cancelled first.
package com.dranofen.mobile360sdk.core;

import android.os.Handler;
import android.os.Looper;

class LocationTask {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable update;

    LocationTask(final BaseAdView view, boolean lastKnown) {
        update = new Runnable() {
            @Override
            public void run() {
                view.updateUserLocation();
            }
        };
    }

    void execute() {
        handler.post(update);
    }

    void cancel(boolean mayInterrupt) {
        handler.removeCallbacks(update);
    }
}
