package com.jaldavia.app.appwidget;

/**
 * The 4x2 weather widget; WidgetUpdater finds its widgets by this class.
 */
public class WeatherWidgetProvider3 extends BaseWeatherWidgetProvider {
}
