/*
 * Turns the fragment's splash and flash clicks into activity starts: each click sends an intent
 * with its own action, limited to this app's package, carrying the clicked location as the
 * "location" extra.
 */
package com.jaldavia.app.localweather;

import android.content.Context;
import android.content.Intent;

import com.jaldavia.app.location.JaldaViaLocation;

/**
 * Opens the rain map or the lightning map on the clicked location, with the intents the widgets
 * send.
 */
class LocalWeatherFragmentContractDelegate implements LocalWeatherFragment.LocalWeatherFragmentContract {

    private final Context context;

    public LocalWeatherFragmentContractDelegate(Context context) {
        this.context = context;
    }

    @Override
    public void onSplashClick(JaldaViaLocation location) {
        open("com.jaldavia.app.SPLASH_ALARM", location);
    }

    @Override
    public void onFlashClick(JaldaViaLocation location) {
        open("com.jaldavia.app.FLASH_ALARM", location);
    }

    private void open(String action, JaldaViaLocation location) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtra("location", location);
        context.startActivity(intent);
    }
}
