package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The precipitation-chart (splash) widget. Its class name also names the preferences file that
 * holds each widget's place.
 */
public class SplashWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        SplashWidgetUpdateService.update(context);
    }
}
