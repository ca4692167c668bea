package com.jaldavia.app.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;

/**
 * The lightning-distance widget. Its class name also names the preferences file that holds each
 * widget's place.
 */
public class FlashWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        FlashWidgetUpdateService.update(context);
    }
}
