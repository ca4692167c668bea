// Stand-in for Google Mobile Ads' BaseAdView, the banner view of the stand-in SDK. loadAd sends the
// request to StandInAdServer; an ad is shown as a placeholder (the word "Ad" on a solid colour, the
// size's width and at most 250 dp high) and onAdLoaded follows; "no fill" calls onAdFailedToLoad.
// pause/resume/destroy keep their state (isPaused, isDestroyed: stand-in state that a test may
// read); a destroyed view drops its ad and ignores answers still on their way.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public abstract class BaseAdView extends FrameLayout {

    private static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean paused;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        send(request);
    }

    protected void send(Object request) {
        if (!destroyed) {
            StandInAdServer.send(adUnitId, adSize, request, this::showAd, this::noFill);
        }
    }

    private void showAd() {
        if (destroyed) {
            return;
        }
        AdSize size = adSize != null ? adSize : AdSize.BANNER;
        TextView ad = new TextView(getContext());
        ad.setText("Ad");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.rgb(0x4E, 0x34, 0x2E));
        ad.setBackgroundColor(Color.rgb(0xFF, 0xE0, 0xB2));
        removeAllViews();
        addView(ad, new LayoutParams(dp(size.getWidth()), dp(Math.min(size.getHeight(), 250)), Gravity.CENTER));
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    private void noFill() {
        if (!destroyed && adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            adListener.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", ERROR_DOMAIN));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
