// Stand-in for the DranoFen SDK's AdResizer, which lays out expanded and resized ads. The stand-in
// MraidBridge never expands or resizes an ad, so there is nothing to close here.
package com.dranofen.mobile360sdk.core;

import android.util.DisplayMetrics;

public class AdResizer {

    private BaseAdView resizedAdView;

    AdResizer(BaseAdView view, DisplayMetrics displayMetrics) {
    }

    void setDisplayMetrics(DisplayMetrics displayMetrics) {
    }

    BaseAdView getResizedAdView() {
        return resizedAdView;
    }

    void setResizedAdView(BaseAdView view) {
        resizedAdView = view;
    }

    void removeCloseRegion() {
    }

    void closeExpanded() {
    }

    void closeResized() {
    }
}
