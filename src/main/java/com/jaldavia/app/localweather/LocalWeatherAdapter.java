/*
 * Turns one LocationData into a flat list of typed rows for a ListView. setData rebuilds the row
 * list. getView inflates a layout by row type when no recycled view is given, then binds the row's
 * value into it. Each inflated row keeps a holder or inner view in its tag, which the matching
 * bind method reads back, so an inflate method and its bind method must agree on that tag's type.
 * The hourly and daypart rows are filled once per setData or inflate, tracked by two flags. While
 * the hourly strip or the current-weather pager is being swiped, the swipe-refresh layout is
 * turned off.
 */
package com.jaldavia.app.localweather;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Forecast;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.model.Warning;
import com.jaldavia.app.util.WeatherViews;
import com.jaldavia.app.widget.DayForecastView;
import com.jaldavia.app.widget.HourlyForecastView;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.jaldavia.shared.UnitSettings;

@SuppressLint("DefaultLocale")
public class LocalWeatherAdapter extends BaseAdapter {

    /**
     * Row type codes stored in each ObjectHolder and returned by getItemViewType; they must stay
     * below getViewTypeCount(), because the list uses them as indexes of its recycle bins.
     */
    private static final int ROW_SPLASH = 1;
    private static final int ROW_SUMMARY = 2;
    private static final int ROW_DAYPART = 4;
    private static final int ROW_HOURLY = 6;
    private static final int ROW_ACTUAL = 7;
    private static final int ROW_WARNING = 8;
    private static final int ROW_AD = 9;
    private static final int ROW_FAVORITE = 10;

    /**
     * Callbacks of the favorite row: onFavoriteClick runs when the info view is tapped and gets
     * the boolean stored in that row, and onFavoriteToggled gets the switch's new state.
     */
    public interface FavoriteListener {
        public void onFavoriteClick(boolean splashActive);

        public void onFavoriteToggled(boolean newState);
    }

    /**
     * Callbacks of the two halves of the splash/flash row; each click passes a new
     * JaldaViaLocation built from the current geo data.
     */
    public interface SplashFlashListener {
        public void onSplashClick(JaldaViaLocation location);
        public void onFlashClick(JaldaViaLocation location);
    }

    /**
     * Held weakly so the adapter does not keep the listener alive; once the reference is cleared,
     * the affected clicks do nothing.
     */
    private final WeakReference<FavoriteListener> favoriteListenerRef;

    private final WeakReference<SplashFlashListener> splashListenerRef;

    private final Context context;
    private final SwipeRefreshLayout refreshLayout;
    private final LayoutInflater inflater;
    /**
     * Null means no favorite row is added; otherwise it holds the switch state and is updated when
     * the user toggles the switch.
     */
    private Boolean favorite;
    /**
     * Rows rebuilt by setData; an index in this list is the list position, which getItemId also
     * returns.
     */
    private List<ObjectHolder> items;
    /**
     * Read when each ad row is inflated, so ad views inflated before setAdsTag is called get null.
     */
    private Object adsTag;
    private LocationData locationData;
    private final WeatherViews weatherViews;
    private String countryCode;
    private boolean showSplash = false;
    /**
     * Only set in setData, and always to false there, so inflateSplashFlash applies its padding
     * change to every splash row.
     */
    private boolean showPadding;
    private int counter = 0;
    private int atfZone;
    /**
     * Zone used for both ad rows; zero or less means no ad rows at all.
     */
    private final int btfZone;
    private String cityName;
    private final FragmentManager fragmentManager;

    /**
     * Set after the first bind of their rows and cleared by setData and by the inflate methods, so
     * later getView calls skip redrawing those rows until new data or a new view arrives.
     */
    private boolean hourlyRendered;
    private boolean daypartRendered;
    private final Ads.TargetZone targetZone;

    /**
     * Builds the rows at once through setData, so location and its geo must be non-null;
     * fragmentManager and atfZone are only stored.
     */
    public LocalWeatherAdapter(Context context, FragmentManager fragmentManager,
                               LocationData location, boolean showSplashFlash, Ads.TargetZone targetZone, int atfZone, int btfZone,
                               Boolean favorite,
                               FavoriteListener favoriteListener, SplashFlashListener splashListener,
                               SwipeRefreshLayout refreshLayout
                              ) {
        this.favoriteListenerRef = new WeakReference<>(favoriteListener);
        this.splashListenerRef = new WeakReference<>(splashListener);
        this.favorite = favorite;
        this.context = context;
        this.targetZone = targetZone;
        this.weatherViews = new WeatherViews(context);
        this.items = new ArrayList<>(30);
        this.fragmentManager = fragmentManager;
        this.atfZone = atfZone;
        this.btfZone = btfZone;
        this.inflater = LayoutInflater.from(context);
        this.refreshLayout = refreshLayout;
        setData(location, showSplashFlash);
    }

    /**
     * Refills the rows in a fixed order: favorite, splash/flash, current weather, hourly, ad,
     * daypart, then the full days, with a second ad before the fourth day. For example, with
     * btfZone 5, favorite set, splash requested, all data present and 10 full days, that gives
     * 1+1+1+1+1+1+1+10 = 17 rows.
     */
    public void setData(LocationData locationData, boolean showSplashFlash) {
        // Cleared so the next bind draws the new hourly and daypart data, even into a recycled row
        // view.
        hourlyRendered = false;
        daypartRendered = false;

        this.locationData = locationData;
        this.countryCode = this.locationData.geo.countryCode;
        this.showSplash = showSplashFlash;

        items.clear();
        // Value of the favorite row: true only when the country code equals "nl", ignoring case; a
        // null code gives false.
        boolean netherlands = this.locationData.geo.countryCode != null && this.locationData.geo.countryCode.equalsIgnoreCase("nl");

        if (favorite != null)
            items.add(new ObjectHolder(ROW_FAVORITE, netherlands));

        this.showPadding = false;
        if (this.showSplash)
            items.add(new ObjectHolder(ROW_SPLASH, null));

        this.cityName = locationData.geo.name != null ? locationData.geo.name.toUpperCase() : null;

        // The current weather row is added only when every field it needs is present and wind
        // force is not 0.
        if (locationData.obs != null && locationData.obs.parseDate() != null && locationData.obs.code != null &&
                locationData.obs.windDirection != null && locationData.obs.windForce != null &&
                locationData.obs.windForce != 0 && locationData.obs.temperature != null) {
            items.add(new ObjectHolder(ROW_ACTUAL, locationData));
        }

        List<Forecast> hourlyList = this.locationData.hourly;

        // At most the first 24 hourly entries are shown; subList is a view backed by the data's
        // own list.
        if (hourlyList != null && !hourlyList.isEmpty()) {
            if (hourlyList.size() > 24) {
                hourlyList = hourlyList.subList(0, 24);
            }
            items.add(new ObjectHolder(ROW_HOURLY, hourlyList));
        }

        // First ad row, placed between the hourly and daypart rows.
        if (btfZone > 0)
            items.add(new ObjectHolder(ROW_AD, btfZone));

        if (locationData.daypart != null && !locationData.daypart.isEmpty()) {
            items.add(new ObjectHolder(ROW_DAYPART, locationData.daypart));
        }
        if (locationData.fullday != null && !locationData.fullday.isEmpty()) {
            List<Forecast> list = locationData.fullday;

            for (int i = 0; i < list.size(); i++) {
                // With btfZone above zero, a second ad row goes before the fourth day (index 3);
                // lists of three days or fewer get no second ad.
                if (i == 3 && btfZone > 0)
                    items.add(new ObjectHolder(ROW_AD, btfZone));
                // From the ninth day (index 8) on, sunMinutes is set to -1 in the Forecast object
                // itself, which makes bindForecast show only the sun percentage, without hours.
                if (i > 7)
                    list.get(i).sunMinutes = -1;
                items.add(new ObjectHolder(ROW_SUMMARY, list.get(i)));
            }
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows count as enabled, and so as clickable through the list, only for type 5 or
        // ROW_WARNING.
        return getItemViewType(position) == 5 || getItemViewType(position) == ROW_WARNING;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One more than the largest row code (10), since view types are indexes counted from zero.
        return 11;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView is always of the same type as this row, because getItemViewType
        // keeps separate recycle bins, so the bind step below can cast its tag safely.
        final ObjectHolder holder = items.get(position);
        if (convertView == null) {
            switch (holder.type) {
                case ROW_SPLASH:
                    convertView = inflateSplashFlash(parent);
                    break;
                // type 3 rows carry an ad zone as well
                case 3:
                case ROW_AD:
                    // The ad zone is unboxed from the row's value, and adsTag is read at this
                    // moment of inflation.
                    convertView = inflateAd(parent, (int) holder.value, adsTag);
                    break;
                case ROW_ACTUAL:
                    convertView = inflateActualWeather(parent);
                    break;
                case ROW_DAYPART:
                    convertView = inflateDayForecast(parent);
                    break;
                case ROW_WARNING:
                    convertView = inflateWarning(parent, (Warning) holder.value);
                    break;
                case ROW_SUMMARY:
                    convertView = inflateFullDay(parent);
                    break;
                case ROW_HOURLY:
                    convertView = inflateHourly(parent);
                    break;
                case ROW_FAVORITE:
                    convertView = inflateFavorite(parent);
                    break;
            }
        }
        switch (holder.type) {
            case ROW_SPLASH:
                bindSplashFlash(convertView);
                break;
            // Ad rows need no binding after inflation.
            case ROW_AD:
                break;
            case ROW_ACTUAL:
                bindActualWeather(convertView);
                break;
            case ROW_DAYPART:
                bindDayForecast(convertView, (List<Forecast>) holder.value);
                break;
            case ROW_HOURLY:
                // The tag set by inflateHourly is the container that holds the hourly views.
                bindHourly(convertView, (ViewGroup) convertView.getTag(), (List<Forecast>) holder.value);
                break;
            case ROW_WARNING:
                bindWarning(convertView, (Warning) holder.value);
                break;
            case ROW_SUMMARY:
                bindForecast(convertView, (Forecast) holder.value);
                break;
            case ROW_FAVORITE:
                bindFavorite(convertView, (Boolean) holder.value);
                break;
        }
        return convertView;
    }

    private void bindSplashFlash(View v) {
        // Holder 0 is the splash half and holder 1 the flash half, as inflateSplashFlash stores
        // them; locationData.splash, its color and locationData.flash are dereferenced directly.
        SplashFlashViewHolder[] holders = (SplashFlashViewHolder[]) v.getTag();

        Warning splash = locationData.splash;
        // Only "green" selects the no-splash icon; any other color gets the splash icon.
        if (splash.color.equals("green")) {
            holders[0].icon.setImageResource(R.drawable.ic_no_splash);
        } else {
            holders[0].icon.setImageResource(R.drawable.ic_splash);
        }
        // Copies splashActive into active because applyWarningBackground reads active; the flash
        // warning's own active flag is used as it is.
        splash.active = splash.splashActive;
        applyWarningBackground(holders[0], splash);
        String text = splash.text == null ? "--" : splash.text;
        holders[0].alert.setText(text);


        final Warning flash = locationData.flash;

        // flash.distance holds a kilometer value as text; Double.parseDouble throws
        // NumberFormatException if that text is not a number.
        final String unit = context.getString(UnitSettings.distanceUnit.getKilometerUnitResId());
        if (flash.distance != null) {
            holders[1].alert.setText(
                    context.getString(
                            R.string.flash_distance_home,
                            UnitSettings.distanceUnit.convertFromKilometers(Double.parseDouble(flash.distance)),
                            unit));
        } else {
            holders[1].alert.setText("--");
        }
        applyWarningBackground(holders[1], flash);

        // The listener is read once per bind; if it has been collected, no click listeners are set
        // in this bind and the halves keep whatever listeners they already had.
        final SplashFlashListener listener = splashListenerRef.get();
        if (listener != null) {
            holders[0].root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSplashClick(new JaldaViaLocation(locationData.geo));
                }
            });
            holders[1].root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onFlashClick(new JaldaViaLocation(locationData.geo));
                }
            });
        }
    }

    /**
     * An inactive warning is gray whatever its color; an active one maps "red" to the active
     * drawable, "orange" to the warning drawable, and any other color, including null, to the
     * inactive drawable.
     */
    private void applyWarningBackground(SplashFlashViewHolder holder, Warning warning) {
        if (!warning.active) {
            holder.root.setBackgroundResource(R.color.wind_tint_gray);
        } else if ("red".equals(warning.color)) {
            holder.root.setBackgroundResource(R.drawable.splash_active_background);
        } else if ("orange".equals(warning.color)) {
            holder.root.setBackgroundResource(R.drawable.splash_warning_background);
        } else {
            holder.root.setBackgroundResource(R.drawable.splash_inactive_background);
        }
    }

    /**
     * View references for one half of the splash/flash row: the three annotated fields are filled
     * by ButterKnife.inject, and root is set by hand to that half's container.
     */
    static class SplashFlashViewHolder {
        @InjectView(R.id.button_icon)
        ImageView icon;

        @InjectView(R.id.button_title)
        TextView title;
        @InjectView(R.id.alert_text)
        TextView alert;
        View root;
    }

    private View inflateSplashFlash(ViewGroup parent) {
        View view = inflater.inflate(R.layout.row_splash_flash, parent, false);
        // With showPadding false, the top padding is replaced by the bottom padding.
        if (!showPadding) {
            view.setPadding(view.getPaddingLeft(), view.getPaddingBottom(), view.getPaddingRight(), view.getPaddingBottom());
        }
        View splashRoot = view.findViewById(R.id.splash_warning);
        View flashRoot = view.findViewById(R.id.flash_warning);

        // One holder per half, stored together as the row's tag; the splash-then-flash order is
        // the one bindSplashFlash relies on.
        SplashFlashViewHolder[] holders = new SplashFlashViewHolder[]{new SplashFlashViewHolder(), new SplashFlashViewHolder()};
        ButterKnife.inject((holders[0]), splashRoot);
        ButterKnife.inject(holders[1], flashRoot);

        holders[0].title.setText(R.string.splash_title);
        holders[0].icon.setImageResource(R.drawable.ic_splash);
        holders[0].root = splashRoot;

        holders[1].title.setText(R.string.flash_title);
        holders[1].icon.setImageResource(R.drawable.ic_flash);
        holders[1].root = flashRoot;

        view.setTag(holders);
        return view;
    }

    private static class FavoriteViewHolder {
        TextView alertText;
        SwitchCompat favoriteSwitch;
        View info;
    }

    /**
     * splashActive is the boolean stored in the favorite row, and it is passed unchanged to
     * onFavoriteClick.
     */
    private void bindFavorite(View v, final boolean splashActive) {
        FavoriteViewHolder viewHolder = (FavoriteViewHolder) v.getTag();

        viewHolder.alertText.setText(R.string.set_location_favorite);
        viewHolder.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FavoriteListener listener = favoriteListenerRef.get();

                if (listener != null) {
                    listener.onFavoriteClick(splashActive);
                }
            }
        });

        // Unboxes favorite; the favorite row is added only when favorite is non-null, so this line
        // does not see null.
        boolean active = favorite;
        viewHolder.favoriteSwitch.setChecked(active);
        viewHolder.favoriteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the adapter's copy in step with the switch, so a later rebind shows the
                // toggled state.
                favorite = isChecked;
                FavoriteListener listener = favoriteListenerRef.get();
                if (listener != null) {
                    listener.onFavoriteToggled(isChecked);
                }
            }
        });
    }

    private View inflateFavorite(ViewGroup viewGroup) {
        View view = inflater.inflate(R.layout.location_favorite_switch, viewGroup, false);
        FavoriteViewHolder viewHolder = new FavoriteViewHolder();
        viewHolder.alertText = (TextView) view.findViewById(R.id.alert_text);
        viewHolder.info = view.findViewById(R.id.info);
        viewHolder.favoriteSwitch = (SwitchCompat) view.findViewById(R.id.favorite);

        view.setTag(viewHolder);
        return view;
    }

    private void bindWarning(View v, Warning warning) {

        TextView warningText = (TextView) v.getTag();
        warningText.setText(warning.title);
    }

    private View inflateWarning(ViewGroup viewGroup, Warning warning) {
        // The severe layout is chosen only for color "rood". The choice is made at inflation, so a
        // recycled warning view keeps the layout of the warning it was first inflated for.
        int warningResource = "rood".equals(warning.color) ? R.layout.home_warning_severe : R.layout.home_warning;
        View warningView = inflater.inflate(warningResource, viewGroup, false);
        warningView.setTag(warningView.findViewById(R.id.warning));
        return warningView;
    }

    /**
     * Builds the strip as forecast, separator, forecast, and so on, so n entries give 2n-1
     * children (24 hours give 47). When the child count already matches, only the forecast views
     * at even indexes are updated and nothing is rebuilt.
     */
    private void bindHourly(View v, ViewGroup scrollContainer, List<Forecast> forecast) {
        if (hourlyRendered)
            return;

        final int childCount = forecast.size() * 2 - 1;
        if (scrollContainer.getChildCount() != childCount) {
            scrollContainer.removeAllViews();
            for (int i = 0; i < forecast.size(); i++) {
                Forecast day = forecast.get(i);
                HourlyForecastView view = new HourlyForecastView(context);
                view.setForecast(day);

                // The first entry's time label reads as the current hour's text instead of its own
                // hour.
                if (i == 0) {
                    view.setTime(R.string.hourly_forecast_now);
                }
                scrollContainer.addView(view);
                // No separator goes after the last entry, which keeps the count at 2n-1.
                if (i < forecast.size() - 1)
                    scrollContainer.addView(inflater.inflate(R.layout.hourly_forecast_separator, scrollContainer, false));
            }
        } else {
            for (int i = 0; i < forecast.size(); i++) {
                Forecast day = forecast.get(i);
                HourlyForecastView view = (HourlyForecastView) scrollContainer.getChildAt(i * 2);
                view.setForecast(day);
            }
        }
        hourlyRendered = true;
    }

    private View inflateActualWeather(ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.actual_weather_slider, viewGroup, false);
        View viewPager = v.findViewById(R.id.actual_weather_pager);
        v.setTag(viewPager);
        return v;
    }


    private void bindActualWeather(View view) {
        ViewPager viewPager = (ViewPager) view.getTag();
        // Reuses the pager's existing adapter while it shows the same data, and restores its current
        // page, so a rebind does not jump back to the first page.
        ActualPagerAdapter adapter = (ActualPagerAdapter) viewPager.getAdapter();
        int currentItem = viewPager.getCurrentItem();
        InkPageIndicator indicator = (InkPageIndicator) view.findViewById(R.id.indicator);
        // Identity check: a new pager adapter is created only when setData has supplied a
        // different LocationData object.
        viewPager.setAdapter(adapter == null || adapter.locationData != locationData ? new ActualPagerAdapter(context, locationData) : adapter);

        indicator.setViewPager(viewPager);
        // Restores the page read before setAdapter, without animation.
        viewPager.setCurrentItem(currentItem, false);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // disable pull-to-refresh on swipe
                refreshLayout.setEnabled(state == 0);
            }
        });

    }

    private View inflateHourly(ViewGroup viewGroup) {
        // A new row starts with an empty container, so the flag is cleared to let the first bind
        // fill it.
        hourlyRendered = false;
        View row = inflater.inflate(R.layout.hourly_forecast, viewGroup, false);
        View scrollContainer = row.findViewById(R.id.container);

        row.setTag(scrollContainer);
        HorizontalScrollView scrollView = (HorizontalScrollView) row.findViewById(R.id.hourly_scrollview);
        scrollView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                // Refresh is off from finger down until finger up or cancel; returning false
                // leaves the scroll view to handle the touch itself.
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // disable before scroll
                        refreshLayout.setEnabled(false);
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // enable on touch completed
                        refreshLayout.setEnabled(true);
                        break;
                }
                return false;
            }
        });
        return row;
    }

    private View inflateDayForecast(ViewGroup parent) {
        daypartRendered = false;
        DayForecastView daypanel = new DayForecastView(context, null);
        // The daypart panel is built in code rather than inflated, with only a top padding.
        daypanel.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.actual_weather_optional_padding), 0, 0);
        return daypanel;
    }

    private View inflateAd(ViewGroup parent, int zone, Object tag) {
        // Each ad row gets its own ad view, built from a request for targetZone and the current
        // locationData.
        return Ads.createAdViewForZoneRes(context, Ads.createAdRequestWithoutContentUrl(context, targetZone, locationData, null), parent, zone, tag);
    }

    /**
     * Only affects ad rows inflated after this call.
     */
    public void setAdsTag(Object state) {
        this.adsTag = state;
    }

    /**
     * Fills one day's row; fullday.parseDate() must return a date. The background level is 1 for
     * Saturday and Sunday and 0 otherwise, which the row's background uses to tell weekends from
     * weekdays.
     */
    private void bindForecast(View convertView, Forecast fullday) {
        WeatherViews.ForecastViewHolder holder = (WeatherViews.ForecastViewHolder) convertView.getTag();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(fullday.parseDate());

        final String[] s = context.getResources().getStringArray(R.array.months);
        final String[] dayOfWeek = context.getResources().getStringArray(R.array.header_daysofweek);

        int dow = calendar.get(Calendar.DAY_OF_WEEK);
        if (dow == Calendar.SATURDAY || dow == Calendar.SUNDAY) {
            convertView.getBackground().setLevel(1);
        } else {
            convertView.getBackground().setLevel(0);
        }

        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one indexes header_daysofweek
        // starting at Sunday; MONTH is already counted from zero.
        holder.title.setText(context.getString(R.string.title_forecast, dayOfWeek[calendar.get(Calendar.DAY_OF_WEEK) - 1],
                        calendar.get(Calendar.DAY_OF_MONTH), s[calendar.get(Calendar.MONTH)]));

        // Without a weather code the resource stays 0, which leaves the icon empty.
        int resId = 0;
        if (fullday.code != null)
            resId = weatherViews.getWeatherIconId(fullday.code);

        // icon
        holder.icon.setImageResource(resId);
        // minimum and maximum temperature
        holder.temperature.setTemperatures(fullday.minTemp, fullday.maxTemp);

        // wind
        holder.wind.setCompoundDrawables(null, weatherViews.createWindIcon(R.color.wind_tint_gray, fullday.windDirection, UnitSettings.windUnit == UnitSettings.WindUnit.KNOTS ? fullday.windForceKnots : fullday.windForce), null, null);
        String windDirectionLabel = WeatherViews.windDirectionLabel(context, fullday.windDirection);
        holder.wind.setText(windDirectionLabel);
        // A negative sunMinutes (set by setData from the ninth day on) leaves out the hours;
        // otherwise minutes are rounded to the nearest hour by adding 0.5 and truncating, so 150
        // minutes give 3 and 89 give 1.
        if (fullday.sunMinutes > -1) {
            // convert minutes sun to hours sun
            int hours = (int) (0.5f + (float) fullday.sunMinutes / 60.0f);
            holder.sun.setText(context.getString(R.string.sun_probability, fullday.sunPercentage, hours));
        } else {
            holder.sun.setText(context.getString(R.string.probability, fullday.sunPercentage));
        }

        // Snow days show precipitation as a snow height with the snow icon; other days show it as
        // millimetres of rain.
        if (WeatherViews.isSnowDay(fullday.code, fullday.maxTemp)) {
            holder.rain.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.snow_white_small), null, null, null);
            holder.rain.setText(context.getString(R.string.snow_height_cm, fullday.precip));
        } else {
            holder.rain.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.rain_small), null, null, null);
            holder.rain.setText(context.getString(R.string.rain_mm, fullday.precip));
        }

    }

    /**
     * Passes the list to the panel only once, until setData or a newly inflated panel clears
     * daypartRendered.
     */
    private void bindDayForecast(View convertView, List<Forecast> list) {

        if (daypartRendered)
            return;

        DayForecastView daypanel = (DayForecastView) convertView;
        daypanel.setForecast(list);
        daypartRendered = true;
    }

    private View inflateFullDay(ViewGroup parent) {
        return weatherViews.createForecastView(parent);
    }

    /**
     * One list row: a type code plus the value its bind method casts, such as a Forecast for
     * ROW_SUMMARY, a List<Forecast> for the hourly and daypart rows, the zone Integer for ads, and
     * a Boolean for the favorite row.
     */
    private static class ObjectHolder {
        public int type;
        public Object value;

        public ObjectHolder(int type, Object value) {
            this.type = type;
            this.value = value;
        }
    }

}
