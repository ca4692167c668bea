/*
 * Checks the formatting rules behind the place detail rows without a server. It covers temperature
 * rounding, the snow tests, icon and wind lookups on WeatherHelper and WeatherViews, and how
 * LocalWeatherAdapter, ActualPagerAdapter and LocationDetailActivity turn a hand-built
 * LocationData into text. Each view test builds its data with place(), inflates a row or pager
 * page and reads a TextView by id with text(). Some tests change the distance unit or the default
 * time zone, and restore() puts these back after every test.
 */
package com.jaldavia.app.localweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.model.Astro;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.Geo;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.model.Warning;
import com.jaldavia.app.util.WeatherHelper;
import com.jaldavia.app.util.WeatherViews;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;

import app.jaldavia.shared.UnitSettings;

/**
 * The rules the detail rows rest on: temperatures, snow, wind labels and icons, the units of the
 * settings, and the rows a place's data gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ForecastRulesTest {

    /**
     * Robolectric's application context, which resolves the app's own resources for inflating rows
     * and looking up ids.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured before any test runs, so that restore() can undo the zone that slips() sets.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /**
     * The unit setters are called on UnitSettings itself, not on an instance, so a choice made in
     * one test would carry into the next. This puts back metric distances and km/h winds.
     */
    @After
    public void restore() {
        TimeZone.setDefault(zone);
        UnitSettings.setDistanceUnit("metric");
        UnitSettings.setWindUnit("km_h");
    }

    /**
     * Builds only the fields the rows read: a flash distance of 16, a sight of 3500, and a day
     * length of 08:15:00 that is 3 minutes shorter than before. The temperature and wind force are
     * given by the caller; a force of 0 is the calm case in slips().
     */
    private static LocationData place(String temperature, float windForce) {
        LocationData data = new LocationData();
        data.geo = new Geo();
        data.geo.name = "De Bilt";
        data.geo.countryCode = "NL";
        data.obs = new Forecast();
        data.obs.dateTime = "2024-03-01T12:00:00";
        data.obs.code = "b";
        data.obs.windDirection = "ZW";
        data.obs.windForce = windForce;
        data.obs.temperature = temperature;
        data.obs.humidity = "80";
        data.obs.sight = 3500;
        data.astro = new Astro();
        data.astro.dayLength = "08:15:00";
        data.astro.dayLengthDiff = -3;
        data.splash = new Warning();
        data.splash.color = "green";
        data.flash = new Warning();
        data.flash.distance = "16";
        return data;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void weatherHelperRules() {
        // Rounding goes to the nearest whole degree, so -2.6 gives -3, not the -2 that truncation
        // would. A missing value shows as a dash.
        assertEquals("-3", WeatherHelper.parseTemperature("-2.6"));
        assertEquals("14", WeatherHelper.parseTemperature("14"));
        assertEquals("-", WeatherHelper.parseTemperature(null));

        // With the same code, a temperature of 0 counts as snow and 0.4 does not. Without a code
        // nothing counts, however cold.
        assertTrue(WeatherHelper.isSnow("c", "0"));
        assertFalse(WeatherHelper.isSnow("c", "0.4"));
        assertFalse(WeatherHelper.isSnow(null, "-5"));
        assertTrue(WeatherViews.isSnowDay("c", "-1"));

        WeatherViews views = new WeatherViews(context);
        // The code is lower-cased and appended to the prefix, so B with weather_white_ resolves to
        // weather_white_b. A null code gives 0, meaning no resource.
        assertEquals(R.drawable.weather_white_b, views.getDrawableId("B", "weather_white_"));
        assertEquals(R.drawable.weather_f, views.getWeatherIconId("f"));
        assertEquals(0, views.getWeatherIconId(null));

        assertEquals(R.string.wind_none, WeatherHelper.getWindDirectionResId("STIL"));
        // The direction comes in as ZW and is shown as SW. A null direction gives an empty label
        // rather than null.
        assertEquals("SW", WeatherViews.windDirectionLabel(context, "ZW"));
        assertEquals("", WeatherViews.windDirectionLabel(context, null));
        // The icon is sized by the wind_icon_size dimension regardless of the force, here 4.6.
        // Without a direction no icon is made at all.
        int size = context.getResources().getDimensionPixelSize(R.dimen.wind_icon_size);
        assertEquals(size, views.createWindIcon(R.color.wind_tint_gray, "W", 4.6f).getBounds().width());
        assertNull(views.createWindIcon(R.color.wind_tint_gray, null, 4f));
    }

    @Test
    public void distancesFollowTheUnitSetting() {
        // Switched to imperial before the adapter is built, so both rows below read miles.
        UnitSettings.setDistanceUnit("imperial");
        LocalWeatherAdapter rows = new LocalWeatherAdapter(context, null, place("14", 3f), true,
                Ads.TargetZone.WEERPLAZA_WERELDWEER, 0, 0, null, null, null, new SwipeRefreshLayout(context));
        ListView list = new ListView(context);
        // Position 0 is the row that holds the flash box. 16 km divided by 1.609 is about 9.94 mi.
        View flash = rows.getView(0, null, list).findViewById(R.id.flash_warning);
        // 16 km
        assertEquals("10 mi", text(flash, R.id.alert_text));

        // 3500 m is 3.5 km, 2.17 mi
        View now = (View) new ActualPagerAdapter(context, place("14", 3f)).instantiateItem(new FrameLayout(context), 0);
        // 2.17 mi shows as 2 and 9.94 mi shows as 10, so distances round to the nearest whole mile
        // while the humidity passes through unchanged.
        assertEquals("Humidity 80%, sight 2 mi", text(now, R.id.obs_humidity_sight));
    }

    @Test
    public void slips() {
        // calm: no current-weather row
        LocalWeatherAdapter rows = new LocalWeatherAdapter(context, null, place("14", 0f), false,
                Ads.TargetZone.WEERPLAZA_WERELDWEER, 0, 0, null, null, null, new SwipeRefreshLayout(context));
        // With a wind force of 0 and the flag false, the adapter has no rows at all, not even the
        // flash box.
        assertEquals(0, rows.getCount());

        // the temperature is rounded as a temperature
        View now = (View) new ActualPagerAdapter(context, place("-2.6", 3f)).instantiateItem(new FrameLayout(context), 0);
        // Page 0 of the pager is the current weather, and its degrees go through the same rounding
        // as parseTemperature.
        assertEquals("-3°", text(now, R.id.degrees));

        // the day length is a duration, the same in every time zone
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Amsterdam"));
        // Page 1 shows the day length. The zone is moved off UTC first, so a value read as a clock
        // time would shift. 08:15:00 must still show as 8:15, and the diff of -3 as 3 min shorter.
        View astro = (View) new ActualPagerAdapter(context, place("14", 3f)).instantiateItem(new FrameLayout(context), 1);
        assertEquals("Day length 8:15, 3 min shorter", text(astro, R.id.day_length));

        // opened without a place: closes and builds no list
        LocationDetailActivity detail = Robolectric.buildActivity(LocationDetailActivity.class,
                new Intent(context, LocationDetailActivity.class)).setup().get();
        // With no place extras the activity finishes during setup and never adds the list
        // fragment.
        assertTrue(detail.isFinishing());
        assertNull(detail.getSupportFragmentManager().findFragmentById(R.id.fragment));
    }
}
