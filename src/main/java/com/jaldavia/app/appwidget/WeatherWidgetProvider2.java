package com.jaldavia.app.appwidget;

/**
 * The 3x2 weather widget; WidgetUpdater finds its widgets by this class.
 */
public class WeatherWidgetProvider2 extends BaseWeatherWidgetProvider {
}
