package com.jaldavia.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.jaldavia.app.model.Forecast;

import java.util.List;

/**
 * The day parts side by side, one DayPartForecastView each.
 */
public class DayForecastView extends LinearLayout {

    public DayForecastView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The parts from the first (current) one on. The first part's name (night, morning, afternoon
     * or evening) names the string array of headers and the integer array "<name>_color" of
     * backgrounds, both starting at that part; there is a cell for each header at most.
     */
    public void setForecast(List<Forecast> forecast) {
        removeAllViews();
        String dayName = forecast.get(0).dayPart;
        int headersRes = getResources().getIdentifier(dayName, "array", getContext().getPackageName());
        String[] dayParts = getResources().getStringArray(headersRes);
        for (int part = 0; part < forecast.size() && part < dayParts.length; part++) {
            DayPartForecastView view = new DayPartForecastView(getContext(), null);
            view.bindForecast(forecast.get(part), part, dayName, dayParts);
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }
}
