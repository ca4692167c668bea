// Stand-in for the DranoFen SDK's MainHandler: carries the MRAID requests that the ad's script
// sends through JavascriptInterface (message codes) to the ad view on the main thread.
package com.dranofen.mobile360sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

class MainHandler extends Handler {

    private final WeakReference<BaseAdView> viewRef;

    MainHandler(BaseAdView view) {
        super(Looper.getMainLooper());
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        BaseAdView view = viewRef.get();
        if (view == null) {
            return;
        }
        switch (msg.what) {
            case 1000: view.resize(msg.getData()); break;
            case 1001: view.collapseAd(); break;
            case 1003: view.expand(msg.getData()); break;
            case 1004: view.open(msg.getData()); break;
            case 1005: view.playVideo(msg.getData()); break;
            case 1006: view.createCalendarEvent(msg.getData()); break;
            case 1008: view.setOrientationProperties(msg.getData()); break;
            case 1009:
                view.finishInitialization();
                view.getMraidInterface().setState(212);
                break;
            case 1010: view.getEventManager().firePictureStored(); break;
            case 1011: view.getEventManager().firePictureStoreError(msg.getData().getString("error.Message")); break;
            default: break;
        }
    }
}
