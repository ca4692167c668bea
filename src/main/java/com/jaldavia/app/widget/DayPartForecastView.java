/*
 * Custom LinearLayout that shows one part of a day's forecast: a header, a background colour, the
 * temperature, the rain or snow amount, the sun percentage, a weather icon and a wind indicator.
 * The constructor inflates the child views and looks them up once. bindForecast then fills them
 * from a Forecast and picks the background from a per-day colour array resource, indexed by part.
 * The ids of those arrays are looked up by name and kept in a static map that every instance
 * shares.
 */
package com.jaldavia.app.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.jaldavia.app.R;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.util.UnitFormatter;
import com.jaldavia.app.util.WeatherHelper;

public class DayPartForecastView extends LinearLayout {

  /**
   * Maps a day name to the resource id of its "<dayName>_color" integer array; because it is
   * static, each name is looked up by name only once across all instances.
   */
  private static ArrayMap<String, Integer> colorCache = new ArrayMap<>(25);
  private TextView windView;
  private TextView headerView;
  private TextView rainfallView;
  private TextView sunView;
  private TextView temperatureView;
  private ImageView weatherIcon;
  private WeatherHelper weatherHelper;

  public DayPartForecastView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    inflate(getContext(), R.layout.single_day_part_forecast, this);
    windView = (TextView) findViewById(R.id.wind);
    headerView = (TextView) findViewById(R.id.header);
    rainfallView = (TextView) findViewById(R.id.rainfall);
    sunView = (TextView) findViewById(R.id.sun_percentage);
    temperatureView = (TextView) findViewById(R.id.temperature);

    weatherIcon = (ImageView) findViewById(R.id.weather_icon);

    weatherHelper = new WeatherHelper(getContext());
  }

  @SuppressWarnings("deprecation")
  public void bindForecast(Forecast forecast, int part, String dayName, String[] dayParts) {

    headerView.setText(dayParts[part]);

    Integer colorsRes = DayPartForecastView.colorCache.get(dayName);
    if (colorsRes == null) {
      // getIdentifier returns 0 when no resource has the name; for example, dayName "monday" looks
      // for array monday_color. An unknown name throws below and is never cached, so every later
      // call looks it up again.
      colorsRes = getContext().getResources().getIdentifier(dayName + "_color", "array", getContext().getPackageName());
      if (colorsRes == 0) {
        throw new IllegalStateException();
      }
      DayPartForecastView.colorCache.put(dayName, colorsRes);
    }
    setBackgroundColor(getContext().getResources().getIntArray(colorsRes)[part]);

    temperatureView.setText(getContext().getString(R.string.degrees, WeatherHelper.parseTemperature(forecast.temperature)));
    if (WeatherHelper.isSnow(forecast.getCode(), forecast.temperature)) {
      rainfallView.setText(getContext().getString(R.string.snow_height_cm, forecast.precip));
      rainfallView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.snow_white_small), null, null, null);
    } else {
      rainfallView.setText(getContext().getString(R.string.rain_mm, forecast.precip));
    }
    sunView.setText(getResources().getString(R.string.probability, forecast.sunPercentage));
    // The literal is the receiver of equalsIgnoreCase, so a null sunPercentage reaches the null
    // check without a NullPointerException.
    if ("0".equalsIgnoreCase(forecast.sunPercentage) || forecast.sunPercentage == null) {
      sunView.setVisibility(INVISIBLE);
    }
    weatherIcon.setImageResource(weatherHelper.getWeatherIconRes(forecast.getCode(), "weather_white_" ));

    // Set up tinted wind compound drawable
    int windDescResId = 0;
    Drawable windDrawable = null;
    String windDirection = forecast.windDirection;

    if (windDirection != null) {
      windDescResId = WeatherHelper.getWindDirectionResId(windDirection);
    }

    // Wind is shown when the direction maps to something other than wind_none, or there is no
    // direction at all (the id stays 0), and the force is unknown or non-zero. A force of 0 with
    // any direction goes to the no-wind branch.
    if ((windDescResId != R.string.wind_none) && ((forecast.windForce == null) || (forecast.windForce != 0))) {

      String windUnit = UnitFormatter.getWindUnit();
      String windForce = UnitFormatter.formatWindForce(forecast, windUnit);

      // setCompoundDrawables uses the drawable's own bounds, so the icon is sized to
      // wind_icon_size before it is set.
      windDrawable = weatherHelper.getWindIcon(R.color.wind_tint_white, forecast.windDirection, windForce);
      int size = getContext().getResources().getDimensionPixelSize(R.dimen.wind_icon_size);
      if (windDrawable != null) {
        windDrawable.setBounds(0, 0, size, size);
      }
      windView.setCompoundDrawables(null, windDrawable, null, null);

      // Show placeholder image when direction data is missing
      if (forecast.windDirection == null) {
        windView.setVisibility(VISIBLE);
        windView.setText(" ");
        windView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.no_wind_placeholder, 0, 0);
      } else if (windDescResId != 0) {
        windView.setVisibility(VISIBLE);
        windView.setText(windDescResId);
      }
    } else {

      Drawable drawable = getResources().getDrawable(R.drawable.no_wind_placeholder);
      windView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
      windView.setText(getContext().getString(R.string.no_wind));
    }
  }
}
