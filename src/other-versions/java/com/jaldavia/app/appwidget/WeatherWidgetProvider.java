/*
 * Responds to each widget update broadcast by starting WidgetUpdateService, leaving the actual
 * update work to that service.
 */
package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class WeatherWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // The intent carries no widget ids, so the service gets no hint of which widgets asked for
        // the update.
        Intent intent = new Intent(context, WidgetUpdateService.class);
        context.startService(intent);
    }
}
