/*
 * Custom LinearLayout that shows a minimum and a maximum temperature in two text views, each run
 * through WeatherHelper.parseTemperature and formatted with the degrees string. The constructor
 * inflates and finds the views, so setTemperatures works any time after construction.
 */
package com.jaldavia.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaldavia.app.R;
import com.jaldavia.app.util.TextViewHelper;
import com.jaldavia.app.util.WeatherHelper;

public class ForecastTemperatureView extends LinearLayout {

  private TextView minView;
  private TextView maxView;

  public ForecastTemperatureView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initViews();
  }

  private void initViews() {
    LinearLayout.inflate(getContext(), R.layout.forecast_temperature, this);
    minView = (TextView) findViewById(R.id.min_degrees);
    maxView = (TextView) findViewById(R.id.max_degrees);

    // Workaround for text views on platforms before Jelly Bean
    if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) && !isInEditMode()) {
      TextViewHelper.applyLegacyFix(minView);
      TextViewHelper.applyLegacyFix(maxView);
    }
  }

  public void setTemperatures(String min, String max) {

    minView.setText(getContext().getString(R.string.degrees, WeatherHelper.parseTemperature(min)));
    maxView.setText(getContext().getString(R.string.degrees, WeatherHelper.parseTemperature(max)));
  }
}
