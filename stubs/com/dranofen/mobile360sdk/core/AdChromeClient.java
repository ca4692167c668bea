// Stand-in for the DranoFen SDK's AdChromeClient: the ad view's WebChromeClient; the ad's console
// messages go to the SDK's log.
package com.dranofen.mobile360sdk.core;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

class AdChromeClient extends WebChromeClient {

    private final AdLogger adLog;

    AdChromeClient(AdLogger adLog) {
        this.adLog = adLog;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        adLog.debug("AdChromeClient", consoleMessage.message());
        return true;
    }
}
