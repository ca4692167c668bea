/*
 * Packs the fragment's settings into an argument Bundle under fixed string keys and reads them
 * back into the fragment's fields. build() creates a fragment that carries the Bundle, and
 * LocalWeatherFragment.onCreate calls injectArguments, so the keys written by the setters and the
 * keys read there must match.
 */
package com.jaldavia.app.localweather;

import android.os.Bundle;

import com.jaldavia.app.ads.Ads;

public final class LocalWeatherFragmentBuilder {
    private final Bundle mArguments = new Bundle();

    /**
     * targetZone is the only required argument, so the constructor takes it.
     */
    public LocalWeatherFragmentBuilder(Ads.TargetZone targetZone) {
        mArguments.putSerializable("targetZone", targetZone);
    }

    public LocalWeatherFragmentBuilder setShowSplashFlash(boolean showSplashFlash) {
        mArguments.putBoolean("showSplashFlash", showSplashFlash);
        return this;
    }

    public LocalWeatherFragmentBuilder setAtfZone(int atfZone) {
        mArguments.putInt("atfZone", atfZone);
        return this;
    }

    /**
     * Unboxes favorite, so the value must be non-null; leaving the call out keeps the fragment's
     * favorite null.
     */
    public LocalWeatherFragmentBuilder setFavorite(Boolean favorite) {
        mArguments.putBoolean("favorite", favorite);
        return this;
    }

    public LocalWeatherFragmentBuilder setBtfZone(int btfZone) {
        mArguments.putInt("btfZone", btfZone);
        return this;
    }

    public LocalWeatherFragmentBuilder setGeoId(String geoId) {
        mArguments.putString("geoId", geoId);
        return this;
    }

    public LocalWeatherFragment build() {
        LocalWeatherFragment fragment = new LocalWeatherFragment();
        fragment.setArguments(mArguments);
        return fragment;
    }

    /**
     * Optional keys overwrite a field only when present, so absent ones keep the field's default.
     * A missing Bundle or a missing targetZone throws IllegalStateException.
     */
    static final void injectArguments(LocalWeatherFragment injectionTarget) {
        Bundle args = injectionTarget.getArguments();
        if (args == null) {
            throw new IllegalStateException("No arguments set");
        }
        if (args.containsKey("atfZone")) {
            injectionTarget.atfZone = args.getInt("atfZone");
        }
        if (args.containsKey("btfZone")) {
            injectionTarget.btfZone = args.getInt("btfZone");
        }
        if (args.containsKey("favorite")) {
            injectionTarget.favorite = args.getBoolean("favorite");
        }
        if (args.containsKey("geoId")) {
            injectionTarget.geoId = args.getString("geoId");
        }
        if (args.containsKey("showSplashFlash")) {
            injectionTarget.showSplashFlash = args.getBoolean("showSplashFlash");
        }
        if (!args.containsKey("targetZone")) {
            throw new IllegalStateException("required argument targetZone is not set");
        }
        injectionTarget.targetZone = (Ads.TargetZone) args.getSerializable("targetZone");
    }
}
