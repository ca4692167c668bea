package com.jaldavia.app.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.jaldavia.app.R;

import java.util.Locale;

import app.jaldavia.shared.WindDirectionIcons;

/**
 * Weather icons, wind icons and temperatures of a forecast, in the form the forecast views show
 * them.
 */
public class WeatherHelper {

    protected final Context context;

    public WeatherHelper(Context context) {
        this.context = context;
    }

    /**
     * A temperature in whole degrees, e.g. "-2.6" gives "-3"; "-" when there is none. Text that is
     * no number is returned as it is.
     */
    public static String parseTemperature(String temperature) {
        if (temperature == null) {
            return "-";
        }
        try {
            return String.valueOf(Math.round(Float.parseFloat(temperature.trim())));
        } catch (NumberFormatException e) {
            return temperature;
        }
    }

    /**
     * Precipitation falls as snow when a forecast with a weather code has a temperature at or
     * below 0 degrees.
     */
    public static boolean isSnow(String code, String temperature) {
        if (code == null || temperature == null) {
            return false;
        }
        try {
            return Float.parseFloat(temperature.trim()) <= 0f;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * The drawable named prefix + the lower-cased code, e.g. "weather_white_" and "B" give
     * weather_white_b; 0 when there is no code or no such drawable.
     */
    public int getWeatherIconRes(String code, String prefix) {
        if (code == null) {
            return 0;
        }
        return context.getResources().getIdentifier(prefix + code.toLowerCase(Locale.US), "drawable", context.getPackageName());
    }

    /**
     * The text naming the wind direction: R.string.wind_none for calm ("STIL"), 0 for an unknown
     * direction.
     */
    @StringRes
    public static int getWindDirectionResId(String direction) {
        if ("STIL".equals(direction)) {
            return R.string.wind_none;
        }
        return WindDirectionIcons.getWindDirectionResId(direction);
    }

    /**
     * The direction's arrow tinted in the given colour, with the wind force written under it; the
     * bounds are set to R.dimen.wind_icon_size. Null when the direction has no arrow.
     */
    public Drawable getWindIcon(@ColorRes int colorRes, String direction, String force) {
        if (direction == null) {
            return null;
        }
        int arrowRes = WindDirectionIcons.getDirectionResource(direction);
        if (arrowRes == 0) {
            return null;
        }
        int color = ContextCompat.getColor(context, colorRes);
        Drawable arrow = DrawableCompat.wrap(ContextCompat.getDrawable(context, arrowRes).mutate());
        DrawableCompat.setTint(arrow, color);
        int size = context.getResources().getDimensionPixelSize(R.dimen.wind_icon_size);
        Drawable icon = new WindIcon(arrow, force, color, size);
        icon.setBounds(0, 0, size, size);
        return icon;
    }

    /**
     * The arrow in the upper two thirds, the force in the lower third.
     */
    private static class WindIcon extends Drawable {
        private final Drawable arrow;
        private final String force;
        private final int size;
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        WindIcon(Drawable arrow, String force, int color, int size) {
            this.arrow = arrow;
            this.force = force;
            this.size = size;
            textPaint.setColor(color);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            int width = getBounds().width();
            int height = getBounds().height();
            int arrowSize = force == null ? Math.min(width, height) : height * 2 / 3;
            int left = getBounds().left + (width - arrowSize) / 2;
            arrow.setBounds(left, getBounds().top, left + arrowSize, getBounds().top + arrowSize);
            arrow.draw(canvas);
            if (force != null) {
                textPaint.setTextSize(height / 3f);
                canvas.drawText(force, getBounds().exactCenterX(), getBounds().bottom - textPaint.descent(), textPaint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            arrow.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            arrow.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
