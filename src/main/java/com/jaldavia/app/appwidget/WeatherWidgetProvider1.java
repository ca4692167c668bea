package com.jaldavia.app.appwidget;

/**
 * The 1x1 weather widget; WidgetUpdater finds its widgets by this class.
 */
public class WeatherWidgetProvider1 extends BaseWeatherWidgetProvider {
}
