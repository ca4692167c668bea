// Stand-in for the DranoFen SDK's MraidBridge, which carries out an ad's MRAID requests (open,
// expand, resize, video, picture, calendar, orientation). No ad is ever served here (see
// AdController), so none is carried out: each request is answered with an MRAID error event.
package com.dranofen.mobile360sdk.core;

import android.os.Bundle;

class MraidBridge {

    private final BaseAdView view;

    MraidBridge(BaseAdView view, AdWebViewClient webViewClient) {
        this.view = view;
    }

    private String unsupported(String action) {
        view.getMraidInterface().fireErrorEvent("Not supported", action);
        return null;
    }

    String open(Bundle bundle) {
        return unsupported("open");
    }

    String expand(Bundle bundle) {
        return unsupported("expand");
    }

    String resize(Bundle bundle) {
        return unsupported("resize");
    }

    String playVideo(Bundle bundle) {
        return unsupported("playVideo");
    }

    String storePicture(Bundle bundle) {
        return unsupported("storePicture");
    }

    String createCalendarEvent(Bundle bundle) {
        return unsupported("createCalendarEvent");
    }

    String setOrientationProperties(Bundle bundle) {
        return unsupported("setOrientationProperties");
    }
}
