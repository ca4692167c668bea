// Stand-in for the DranoFen SDK's MraidInterface: the ad view's side of MRAID. It keeps the MRAID
// state, hands positions and sizes to JavascriptInterface (which the script reads) and tells the
// stand-in mraid.js of state, features, expand properties and events.
package com.dranofen.mobile360sdk.core;

import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.SparseArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class MraidInterface {

    static final SparseArray<String> propertyNames = PropertyKeys.expand;

    private static final SparseArray<String> stateNames = new SparseArray<>();

    static {
        stateNames.put(211, "loading");
        stateNames.put(212, "default");
        stateNames.put(213, "resized");
        stateNames.put(214, "expanded");
        stateNames.put(215, "hidden");
    }

    private final BaseAdView view;
    private final JavascriptInterface javascriptInterface;
    private int state = 211;
    private int adType = 231;

    MraidInterface(BaseAdView view, JavascriptInterface javascriptInterface) {
        this.view = view;
        this.javascriptInterface = javascriptInterface;
    }

    void setAdType(int adType) {
        this.adType = adType;
    }

    int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
        view.injectJavascript("mraid.nativeSetState(" + JSONObject.quote(stateNames.get(state)) + ")");
    }

    void setSize(int width, int height) {
        view.injectJavascript("mraid.fireEvent('sizeChange'," + width + "," + height + ")");
    }

    void setDefaultPosition(int x, int y, int width, int height) {
        javascriptInterface.setDefaultPosition(x, y, width, height);
    }

    void setCurrentPosition(int x, int y, int width, int height) {
        javascriptInterface.setCurrentPosition(x, y, width, height);
    }

    void setScreenSize(DisplayMetrics dm) {
        javascriptInterface.setScreenSize(AdSizeUtils.pxToDp(dm.widthPixels, view.getContext()),
                AdSizeUtils.pxToDp(dm.heightPixels, view.getContext()));
    }

    void setMaxSize(DisplayMetrics dm) {
        javascriptInterface.setMaxSize(AdSizeUtils.pxToDp(dm.widthPixels, view.getContext()),
                AdSizeUtils.pxToDp(dm.heightPixels, view.getContext()));
    }

    void setDeviceFeatures() {
        JSONObject supports = new JSONObject();
        try {
            for (int i = 0; i < BaseAdView.featureNames.size(); i++) {
                int code = BaseAdView.featureNames.keyAt(i);
                supports.put(BaseAdView.featureNames.valueAt(i), Boolean.TRUE.equals(BaseAdView.featureSupport.get(code)));
            }
        } catch (JSONException e) {
            return;
        }
        view.injectJavascript("mraid.nativeSet('supports'," + supports + ")");
        view.injectJavascript("mraid.nativeSet('placementType','" + (adType == 232 ? "interstitial" : "inline") + "')");
    }

    void setExpandProperties(List<Pair<String, String>> properties) {
        JSONObject json = new JSONObject();
        try {
            for (Pair<String, String> p : properties) {
                json.put(p.first, p.second);
            }
        } catch (JSONException e) {
            return;
        }
        view.injectJavascript("mraid.nativeSet('expandProperties'," + json + ")");
    }

    void setViewable(Boolean viewable) {
        javascriptInterface.setViewable(viewable);
    }

    void fireViewableChange(boolean viewable) {
        view.injectJavascript("mraid.fireEvent('viewableChange'," + viewable + ")");
    }

    void fireErrorEvent(String message, String action) {
        view.injectJavascript("mraid.fireEvent('error'," + JSONObject.quote(message) + "," + JSONObject.quote(action) + ")");
    }
}
