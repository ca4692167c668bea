// Stand-in for the DranoFen SDK's AdWebViewClient: the ad view's WebViewClient (the platform's
// behaviour).
package com.dranofen.mobile360sdk.core;

import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {

    AdWebViewClient(BaseAdView view) {
    }
}
