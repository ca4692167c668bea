// Stand-in for the DranoFen (Mobile360) SDK's AdActivityEventListener: what an ad view tells about
// its place on screen and the MRAID actions of its ad; the members are those its implementer
// (ImproveAdapter) overrides.
package com.dranofen.mobile360sdk;

public interface AdActivityEventListener {

    void onAdAttachedToActivity(DranoFenAdView dranoFenAdView);

    void onAdDetachedFromActivity(DranoFenAdView dranoFenAdView);

    void onAdClicked(DranoFenAdView dranoFenAdView);

    void onAdExpanded(DranoFenAdView dranoFenAdView, int width, int height);

    void onAdResized(DranoFenAdView dranoFenAdView, int width, int height);

    void onAdCollapsed(DranoFenAdView dranoFenAdView);

    void onAdExpandStarted(DranoFenAdView dranoFenAdView);

    void onAdResizeStarted(DranoFenAdView dranoFenAdView);

    void onAdCollapseStarted(DranoFenAdView dranoFenAdView);

    void onPictureStored();

    void onPictureStoreError(String message);
}
