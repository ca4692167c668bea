/*
 * Supplies a ViewPager with the pages for one location's current weather: an observation page and,
 * when astronomy data exists, a sun and moon page. The pageTypes list maps each position to a page
 * type; the constructor builds it and removes the astro type when there is no data. Each page view
 * is inflated once into a field with its view holder stored as the view's tag, instantiateItem
 * refills it from locationData each time, and destroyItem removes it from the container and clears
 * the field so the next call inflates anew.
 */
package com.jaldavia.app.localweather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.viewpager.widget.PagerAdapter;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.R;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.util.WeatherViews;
import com.jaldavia.app.widget.SunDialView;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import app.jaldavia.shared.UnitSettings;

public class ActualPagerAdapter extends PagerAdapter {

    // Page types: 0 = actual weather, 1 = astro
    private static final List<Integer> splashPageTypes = Arrays.asList(0, 1);
    /**
     * Both lists hold the same types, so hasSplashWarning does not change which pages appear.
     */
    private static final List<Integer> defaultPageTypes = Arrays.asList(0, 1);

    private final Context context;
    private List<Integer> pageTypes;
    private WeatherViews weatherViews;
    private LayoutInflater inflater;
    LocationData locationData;
    private View actualPage;
    private View astroPage;
    /**
     * Side length used for the wind icon's bounds.
     */
    private int iconSizePx;

    public ActualPagerAdapter(Context context, LocationData locationData) {
        inflater = LayoutInflater.from(context);
        weatherViews = new WeatherViews(context);
        this.locationData = locationData;
        this.context = context;
        // 55 dp is converted to pixels and rounded half up: at density 1.5 it is 82.5 + 0.5, cast
        // to 83.
        iconSizePx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 55, this.context.getResources().getDisplayMetrics()) + 0.5f);
        if (this.locationData.hasSplashWarning()) {
            // Copied into an ArrayList because Arrays.asList lists are fixed-size and the remove
            // below would throw; the copy also leaves the static lists unchanged.
            this.pageTypes = new ArrayList<>(splashPageTypes);
        } else {
            this.pageTypes = new ArrayList<>(defaultPageTypes);
        }

        //Remove astro if no data is available
        if (this.locationData.astro == null) {
            // Passing an Integer calls remove(Object), removing the value 1 rather than the
            // element at index 1.
            this.pageTypes.remove(new Integer(1));
        }
    }

    @Override
    public int getCount() {
        return pageTypes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // The page View itself serves as the key object returned by instantiateItem.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        // Type 1 is present only when astro data exists, so createAstroPage may read
        // locationData.astro without a null check.
        switch (pageTypes.get(position)) {
            case 0:
                page = createActualPage(container);
                break;

            case 1:
                page = createAstroPage(container);
                break;

            default:
                throw new IllegalArgumentException();
        }
        container.addView(page);

        return page;
    }

    private View createAstroPage(ViewGroup container) {
        if (astroPage == null) {
            astroPage = inflater.inflate(R.layout.page_actual_weather_astro, container, false);
            AstroViewHolder astroViewHolder = new AstroViewHolder();
            ButterKnife.inject(astroViewHolder, astroPage);
            astroPage.setTag(astroViewHolder);
        }
        // 24-hour times in the device's default time zone, used for moon phase, sunrise and sunset
        // times.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        AstroViewHolder holder = (AstroViewHolder) astroPage.getTag();
        if (hasMoonPhases()) {
            List<MoonPhaseTimestamp> moonPhases = new ArrayList<>(4);

            moonPhases.add(new MoonPhaseTimestamp(R.drawable.ic_moon_nm, locationData.astro.moonPhase.newMoon));
            moonPhases.add(new MoonPhaseTimestamp(R.drawable.ic_moon_fq, locationData.astro.moonPhase.firstQuarter));
            moonPhases.add(new MoonPhaseTimestamp(R.drawable.ic_moon_full, locationData.astro.moonPhase.fullMoon));
            moonPhases.add(new MoonPhaseTimestamp(R.drawable.ic_moon_lq, locationData.astro.moonPhase.lastQuarter));

            // Sorting by parsed time fills the slots chronologically whatever the phase: if the
            // last quarter comes first, phase1 shows its icon and date.
            Collections.sort(moonPhases);

            TextView[] moonTextViews = {holder.phase1, holder.phase2, holder.phase3, holder.phase4};

            String[] monthNames = context.getResources().getStringArray(R.array.months_short);
            Calendar calendar = Calendar.getInstance();
            for (int i = 0; i < moonPhases.size(); i++) {
                MoonPhaseTimestamp moonPhase = moonPhases.get(i);
                calendar.setTime(moonPhase.time);
                moonTextViews[i].setCompoundDrawablesWithIntrinsicBounds(moonPhase.iconRes, 0, 0, 0);
                // Calendar.MONTH is 0-based, so January is 0 and indexes the first entry of
                // months_short.
                moonTextViews[i].setText(context.getString(R.string.moon_phase_date_time,
                        calendar.get(Calendar.DAY_OF_MONTH), monthNames[calendar.get(Calendar.MONTH)], formatter.format(moonPhase.time)));

            }
        }
        // The dial needs both times; if either is missing it is hidden but keeps its space.
        if (locationData.astro.sunrise != null && locationData.astro.sunset != null) {
            holder.dial.setTimes(formatter.format(locationData.astro.sunrise), formatter.format(locationData.astro.sunset));
            // The angle is computed for the moment this page is bound and is not refreshed while
            // it is shown.
            holder.dial.setAngle(locationData.astro.getAngle(new Date()));
        } else {
            holder.dial.setVisibility(View.INVISIBLE);
        }

        if (locationData.astro.dayLength != null) {
            SimpleDateFormat lengthFormatter = new SimpleDateFormat("HH:mm:ss");
            // Parsing in UTC turns the "HH:mm:ss" text into a plain duration: "14:05:30" gives a
            // Time in UTC with hour 14 and minute 5.
            lengthFormatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                Date date = lengthFormatter.parse(locationData.astro.dayLength);
                Time time = new Time("UTC");
                time.set(date.getTime());
                if (locationData.astro.dayLengthDiff < 0) {
                    // A negative difference is shown with the "shorter" text and negated, so -3
                    // appears as 3.
                    holder.dayLength.setText(context.getString(R.string.astro_day_length_shorter, time.hour, time.minute, -locationData.astro.dayLengthDiff));
                } else {
                    holder.dayLength.setText(context.getString(R.string.astro_day_length_longer, time.hour, time.minute, locationData.astro.dayLengthDiff));
                }
            } catch (ParseException e) {
                // On a parse failure the day length view keeps whatever text it had.
                e.printStackTrace();
            }
        }
        return astroPage;
    }

    /**
     * All four phases are required because each is parsed and shown in its own slot.
     */
    private boolean hasMoonPhases() {
        return locationData.astro.moonPhase != null &&
                locationData.astro.moonPhase.firstQuarter != null &&
                locationData.astro.moonPhase.fullMoon != null &&
                locationData.astro.moonPhase.newMoon != null &&
                locationData.astro.moonPhase.lastQuarter != null;
    }

    private View createActualPage(ViewGroup container) {
        if (actualPage == null) {
            actualPage = inflater.inflate(R.layout.page_actual_weather, container, false);
            ActualViewHolder actualViewHolder = new ActualViewHolder();
            ButterKnife.inject(actualViewHolder, actualPage);
            actualPage.setTag(actualViewHolder);
        }
        ActualViewHolder holder = (ActualViewHolder) actualPage.getTag();

        Calendar cal = Calendar.getInstance();
        cal.setTime(locationData.obs.parseDate());
        // Time format follows the device's 12 or 24 hour setting.
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        String[] monthNames = context.getResources().getStringArray(R.array.months);
        holder.dateTime.setText(context.getString(R.string.actual_title,
                cal.get(Calendar.DAY_OF_MONTH), monthNames[cal.get(Calendar.MONTH)], timeFormat.format(cal.getTime())));

        // sight is in metres, converted to kilometres before unit conversion, and the result is truncated to int.
        int sight = (int) UnitSettings.distanceUnit.convertFromKilometers(locationData.obs.sight / 1000f);
        holder.details.setText(context.getString(R.string.actual_subtitle, locationData.obs.humidity,
                sight, context.getString(UnitSettings.distanceUnit.getKilometerUnitResId())));
        // The drawable id is looked up from the weather code with the "weather_white_" prefix.
        holder.icon.setImageResource(weatherViews.getDrawableId(locationData.obs.code, "weather_white_"));
        // Uses wind force in knots when the wind unit is knots, otherwise windForce.
        Drawable windIcon = weatherViews.createWindIcon(R.color.wind_tint_white, locationData.obs.windDirection, UnitSettings.windUnit == UnitSettings.WindUnit.KNOTS ? locationData.obs.windForceKnots : locationData.obs.windForce);
        // setCompoundDrawables uses the drawable's own bounds, so without this the icon would have
        // no size.
        windIcon.setBounds(0, 0, iconSizePx, iconSizePx);
        holder.wind.setCompoundDrawables(null, windIcon, null, null);
        holder.wind.setText(WeatherViews.windDirectionLabel(context, locationData.obs.windDirection));

        holder.degrees.setText(context.getString(R.string.degrees, WeatherViews.parseTemperature(locationData.obs.temperature)));

        return actualPage;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Switches on position, not type: position 0 is always the weather page and position 1
        // exists only with astro data, so here position and type coincide.
        switch (position) {
            case 0:
                container.removeView(actualPage);
                actualPage = null;
                break;

            case 1:
                container.removeView(astroPage);
                astroPage = null;
                break;
        }
    }

    /**
     * Uses the raw Comparable, so compareTo casts and fails with ClassCastException for any other
     * type.
     */
    static class MoonPhaseTimestamp implements Comparable {
        public Date time;
        public int iconRes;

        public MoonPhaseTimestamp(int iconRes, String timestamp) {
            // Parsed in the default time zone; an unparseable timestamp throws a RuntimeException
            // that propagates out of createAstroPage.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            this.iconRes = iconRes;
            try {
                time = formatter.parse(timestamp);
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
        }

        public int compareTime(MoonPhaseTimestamp another) {
            return time.compareTo(another.time);
        }

        @Override
        public int compareTo(Object o) {
            return compareTime((MoonPhaseTimestamp) o);
        }


    }

    /**
     * Fields are assigned by the matching ViewInjector class and cleared by its reset.
     */
    static class AstroViewHolder {
        @InjectView(R.id.sun_dial)
        public SunDialView dial;
        @InjectView(R.id.moon_phase_1)
        public TextView phase1;
        @InjectView(R.id.moon_phase_2)
        public TextView phase2;
        @InjectView(R.id.moon_phase_3)
        public TextView phase3;
        @InjectView(R.id.moon_phase_4)
        public TextView phase4;
        @InjectView(R.id.day_length)
        public TextView dayLength;
    }

    /**
     * Fields are assigned by the matching ViewInjector class and cleared by its reset.
     */
    static class ActualViewHolder {
        @InjectView(R.id.obs_date_time)
        public TextView dateTime;
        @InjectView(R.id.obs_humidity_sight)
        public TextView details;
        @InjectView(R.id.icon)
        public ImageView icon;
        @InjectView(R.id.wind)
        public TextView wind;
        @InjectView(R.id.degrees)
        public TextView degrees;
    }
}
