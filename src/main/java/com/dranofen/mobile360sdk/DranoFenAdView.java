package com.dranofen.mobile360sdk;

import android.content.Context;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import android.widget.Button;

import com.dranofen.mobile360sdk.core.BaseAdView;
import com.dranofen.mobile360sdk.core.UserLocation;

/**
 * View that displays the ads of a placement.
 */
public class DranoFenAdView extends BaseAdView {

    private static final String TAG = DranoFenAdView.class.getSimpleName();

    /**
     * Instantiates a new DranoFen Ad View.
     *
     * @param context the context
     */
    public DranoFenAdView(Context context) {
        super(context);
    }

    public DranoFenAdView(Context context, boolean isInterstitial) {
        super(context, isInterstitial);
    }

    /**
     * Check if Multi size is enable
     *
     * @return boolean Is multi size enable
     */
    public boolean isMultisize() {
        return multisize;
    }

    /**
     * Returns the placement id.
     *
     * @return the placement id
     */
    public Integer getPlacementId() {
        return placementId;
    }

    /**
     * Set Placement Id for which ads will be served.
     *
     * @param placementId the placement id
     */
    public void setPlacementId(@IntRange @NonNull Integer placementId) {
        this.placementId = placementId;
    }

    /**
     * Start loading ad.
     */
    @Override
    public void loadAd() {
        super.loadAd();
    }

    /**
     * Shows the interstitial without delays.
     */
    public void showInterstitial() {
        // Uses the interstitial path with both delays 0, which always passes the delay check.
        this.showInterstitial(0, 0);
    }

    /**
     * Shows the interstitial; only allowed for interstitial placements.
     *
     * @param showCloseButtonDelay delay before the close button is shown
     * @param autoCloseDelay       if > 0, delay after which the ad closes; must not be less than showCloseButtonDelay
     */
    public void showInterstitial(@IntRange int showCloseButtonDelay, @IntRange int autoCloseDelay) {
        // Non-interstitial placements are only logged, with no exception and no load. 232 is the
        // same value isInterstitial tests.
        if (adType != 232) {
            adLog.warn(TAG, "Attempt to show interstitial with wrong placement");
        } else if (autoCloseDelay > 0 && showCloseButtonDelay > autoCloseDelay) {
            adLog.warn(TAG, "Attempt to show interstitial with wrong delay parameters");
            throw new IllegalArgumentException("showCloseButtonDelay must be less than autoCloseDelay");
        } else {
            // The two delays are kept in expandedWidth and expandedHeight and are set before the
            // load starts.
            this.expandedWidth = showCloseButtonDelay;
            this.expandedHeight = autoCloseDelay;
            super.loadAd();
        }
    }

    /**
     * Return true if the placement is an interstitial
     *
     * @return the boolean
     */
    public boolean isInterstitial() {
        // This must stay in step with the placement check in showInterstitial.
        return adType == 232;
    }

    /**
     * Clears the ad content.
     */
    @Override
    public void clearAdContent() {
        super.clearAdContent();
    }

    /**
     * Sets ad download event listener.
     *
     * @param listener the listener
     */
    public void setAdDownloadEventListener(AdDownloadEventListener listener) {
        eventManager.setAdDownloadEventListener(listener);
    }

    /**
     * Sets ad activity event listener.
     *
     * @param listener the listener
     */
    public void setAdActivityEventListener(AdActivityEventListener listener) {
        eventManager.setAdActivityEventListener(listener);
    }

    /**
     * Sets log event handler.
     *
     * @param listener the listener
     */
    public void setLogEventHandler(LogEventHandler listener) {
        eventManager.setLogEventHandler(listener);
    }

    public void setCustomCloseButton(Button customCloseButton) {
        this.customCloseButton = customCloseButton;
    }

    public Button getCustomCloseButton() {
        return customCloseButton;
    }

    /**
     * @return UserLocation object.
     */
    @Override
    public UserLocation getUserLocation() {
        return super.getUserLocation();
    }

    /**
     * Sets a custom UserLocation object.
     *
     * @param customLocation a UserLocation object
     */
    public void setCustomLocation(UserLocation customLocation) {
        this.customLocation = customLocation;
        this.useCustomLocation = true;
    }

    /**
     * Sets the target width.
     */
    public void setTargetWidth(int width) {
        // The width is stored without any validation.
        defaultWidth = width;
    }

    /**
     * Sets the target height.
     */
    public void setTargetHeight(int height) {
        defaultHeight = height;
    }

}
