// Stand-in for the Bellemex SDK's AdSpace, the view that asks the SDK's ad server for an ad of its
// SID and shows it. No such server can be reached here: runAd answers, on a later turn of the main
// looper as a server's answer would come, with "no ad received" (onNoAdRecieved), or with a
// network error (ExceptionTypes.NETWORK_ERROR) while the device has no connection. A destroyed
// AdSpace ignores answers still on their way.
package com.bellemex;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.bellemex.exception.ExceptionTypes;
import com.bellemex.interfaces.AdAnimationEventListener;
import com.bellemex.interfaces.AdErrorEventListener;
import com.bellemex.interfaces.AdEventListener;
import com.bellemex.interfaces.AdMediaSessionEventListener;

public class AdSpace extends View {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdEventListener adEventListener;
    private AdErrorEventListener adErrorEventListener;
    private String sid;

    public AdSpace(Context context) {
        super(context);
    }

    public void setAdEventListener(AdEventListener listener) {
        adEventListener = listener;
    }

    public void setAdErrorEventListener(AdErrorEventListener listener) {
        adErrorEventListener = listener;
    }

    /** Expand, collapse and resize: no ad is shown here, so none happens. */
    public void setAdAnimationEventListener(AdAnimationEventListener listener) {
    }

    /** Media sessions: no ad is shown here, so none starts. */
    public void setAdMediaSessionEventListener(AdMediaSessionEventListener listener) {
    }

    public void setSID(String sid) {
        this.sid = sid;
    }

    public void setGPSEnabled(boolean enabled) {
    }

    public void setAutoUpdate(boolean autoUpdate) {
    }

    public void setAutoStart(boolean autoStart) {
    }

    public void runAd() {
        if (adEventListener != null) {
            adEventListener.onAdLoading(this);
        }
        final boolean online = isOnline();
        Log.i("AdSpace", "Ad request for SID " + sid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!online) {
                    if (adErrorEventListener != null) {
                        adErrorEventListener.onFailedWithError(AdSpace.this, ExceptionTypes.NETWORK_ERROR,
                                "No connection", null);
                    }
                } else if (adEventListener != null) {
                    adEventListener.onNoAdRecieved(AdSpace.this);
                }
            }
        });
    }

    private boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Nothing runs while no ad is shown. */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
