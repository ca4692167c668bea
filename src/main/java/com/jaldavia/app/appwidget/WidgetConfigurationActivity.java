/*
 * Reuses the favorites editor, with removal turned off, so the user can pick a location for a
 * newly placed widget. The chosen location is stored as JSON in SharedPreferences named after the
 * widget's provider class, keyed by the widget id, which the splash and flash update services
 * read. The matching service is then triggered, and the activity returns RESULT_OK with the widget
 * id.
 */
package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.EditFavoritesActivity;

public class WidgetConfigurationActivity extends EditFavoritesActivity {

    @Override
    protected boolean allowLocationRemoval() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onLocationSelected(JaldaViaLocation location, boolean isCurrentLocation, boolean dataLoaded) {
        AppWidgetManager awm = AppWidgetManager.getInstance(this);

        int appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        String providerName = awm.getAppWidgetInfo(appWidgetId).provider.getClassName();

        if (isCurrentLocation) {
            // A chosen current location is saved with the id "current", which the update services
            // swap for the live location on each run.
            location.id = "current";
        }

        String location_json = new Gson().toJson(location);

        // commit writes synchronously, so the entry exists before the update service started below
        // reads it.
        getSharedPreferences(providerName, MODE_PRIVATE)
                .edit()
                .putString(String.valueOf(appWidgetId), location_json)
                .commit();

        if (providerName.equals(SplashWidgetProvider.class.getName())) {
            SplashWidgetUpdateService.update(this);
        }
        if (providerName.equals(FlashWidgetProvider.class.getName())) {
            FlashWidgetUpdateService.update(this);
        }

        Intent result = new Intent();
        result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, result);
        finish();
    }
}
