package com.jaldavia.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;

import com.jaldavia.app.R;
import com.jaldavia.app.widget.ForecastTemperatureView;

/**
 * The weather helpers of the local-weather list and its current-weather pages, and the row of one
 * forecast day.
 */
public class WeatherViews extends WeatherHelper {

    public WeatherViews(Context context) {
        super(context);
    }

    /**
     * The coloured icon of a weather code (drawable weather_<code>), for the white list rows.
     */
    public int getWeatherIconId(String code) {
        return getWeatherIconRes(code, "weather_");
    }

    public int getDrawableId(String code, String prefix) {
        return getWeatherIconRes(code, prefix);
    }

    /**
     * The wind icon with the force rounded to a whole number; see getWindIcon.
     */
    public Drawable createWindIcon(@ColorRes int colorRes, String direction, Float force) {
        return getWindIcon(colorRes, direction, force == null ? null : String.valueOf(Math.round(force)));
    }

    /**
     * The wind direction's name, "" when there is none or it is unknown.
     */
    public static String windDirectionLabel(Context context, String direction) {
        int resId = direction == null ? 0 : getWindDirectionResId(direction);
        return resId == 0 ? "" : context.getString(resId);
    }

    /**
     * Whether a day's precipitation is shown as snow: the day's highest temperature is at or below
     * 0 degrees (see isSnow).
     */
    public static boolean isSnowDay(String code, String maxTemp) {
        return isSnow(code, maxTemp);
    }

    /**
     * A forecast row (R.layout.forecast_row) with its ForecastViewHolder as tag.
     */
    public View createForecastView(ViewGroup parent) {
        View row = LayoutInflater.from(context).inflate(R.layout.forecast_row, parent, false);
        ForecastViewHolder holder = new ForecastViewHolder();
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.temperature = (ForecastTemperatureView) row.findViewById(R.id.temperature);
        holder.wind = (TextView) row.findViewById(R.id.wind);
        holder.sun = (TextView) row.findViewById(R.id.sun);
        holder.rain = (TextView) row.findViewById(R.id.rain);
        row.setTag(holder);
        return row;
    }

    public static class ForecastViewHolder {
        public TextView title;
        public ImageView icon;
        public ForecastTemperatureView temperature;
        public TextView wind;
        public TextView sun;
        public TextView rain;
    }
}
