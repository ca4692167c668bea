/*
 * Shows one hour of the strip from a Forecast. The constructor inflates hourly_forecast_item into
 * this vertical layout and keeps its four views, setForecast fills them, and setTime may then
 * overwrite the time with a fixed text.
 */
package com.jaldavia.app.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.util.WeatherHelper;

import java.util.Date;

/**
 * One hour of the hourly strip: time, weather icon, temperature and rain.
 */
public class HourlyForecastView extends LinearLayout {

    private final TextView timeView;
    private final ImageView iconView;
    private final TextView temperatureView;
    private final TextView rainView;
    private final WeatherHelper weatherHelper;

    public HourlyForecastView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        inflate(context, R.layout.hourly_forecast_item, this);
        timeView = (TextView) findViewById(R.id.time);
        iconView = (ImageView) findViewById(R.id.icon);
        temperatureView = (TextView) findViewById(R.id.temperature);
        rainView = (TextView) findViewById(R.id.rain);
        weatherHelper = new WeatherHelper(context);
    }

    public void setForecast(Forecast forecast) {
        Date date = forecast.parseDate();
        // A date that cannot be parsed leaves the time blank; otherwise the time follows the
        // device's 12- or 24-hour setting.
        timeView.setText(date == null ? "" : DateFormat.getTimeFormat(getContext()).format(date));
        // A missing code or drawable gives 0, which clears the image.
        iconView.setImageResource(weatherHelper.getWeatherIconRes(forecast.getCode(), "weather_"));
        // Whole degrees, e.g. "21.6" gives 22; with no temperature it shows "-".
        temperatureView.setText(getContext().getString(R.string.degrees, WeatherHelper.parseTemperature(forecast.temperature)));
        rainView.setText(getContext().getString(R.string.rain_mm, forecast.precip));
    }

    /**
     * A text in place of the hour, e.g. "now".
     */
    public void setTime(@StringRes int text) {
        timeView.setText(text);
    }
}
