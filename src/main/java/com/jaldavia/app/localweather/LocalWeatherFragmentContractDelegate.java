package com.jaldavia.app.localweather;

import android.content.Context;

import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Both contract callbacks do nothing, and the constructor ignores its context.
 */
class LocalWeatherFragmentContractDelegate implements LocalWeatherFragment.LocalWeatherFragmentContract {

    public LocalWeatherFragmentContractDelegate(Context context) {

    }

    @Override
    public void onSplashClick(JaldaViaLocation location) {
    }

    @Override
    public void onFlashClick(JaldaViaLocation location) {
    }
}
