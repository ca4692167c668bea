/*
 * Drives LocationDetailActivity end to end against a LocalServer. open() starts the server,
 * launches the activity with a place's id, name and country, and waits until LocalWeatherFragment
 * has an adapter built from the server's reply. The tests then take rows from that adapter, bind
 * them into the fragment's ListView and check the text, the favourite switch with its three stored
 * lists, pull to refresh and the intents the warning boxes send. Values the test does not write
 * out, such as the flash distance and the hour count, are read back from the LocationData the
 * adapter holds.
 */
package com.jaldavia.app.localweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.flash.GoogleMapsFlashActivity;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.LocationData;
import com.jaldavia.app.splash.SplashActivity;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.app.widget.DayForecastView;
import com.jaldavia.app.widget.DayPartForecastView;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The place detail, opened with the extras a search result sends: the rows of the place's weather
 * from the server, the favourite switch, pull to refresh and the rain and lightning boxes.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationDetailActivityTest {

    /**
     * Started anew for each test and closed in close(). Its requests list records the calls it
     * receives, which the pull check inspects.
     */
    private LocalServer server;
    private LocationDetailActivity activity;
    private LocalWeatherFragment fragment;

    @Before
    public void open() throws Exception {
        // The server starts first so that the activity's first load for the place reaches it.
        server = LocalServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationDetailActivity.class)
                .putExtra("geo_id", "2750837").putExtra("name", "De Bilt").putExtra("country_code", "nl");
        activity = Robolectric.buildActivity(LocationDetailActivity.class, intent).setup().get();
        // The list fragment the activity adds under R.id.fragment. It is null when the activity
        // closes early, as it does without extras.
        fragment = (LocalWeatherFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // The adapter is set only once the server's reply has been handled, not during setup, so
        // the test polls for it.
        TestUtil.await(() -> fragment.getListAdapter() != null);
    }

    @After
    public void close() {
        server.close();
    }

    /**
     * Asks the adapter for a fresh view of a row with no recycled view, as the list does when it
     * first shows the row.
     */
    private View row(int position) {
        ListView list = fragment.getListView();
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlacesRowsFromTheServerAndReloadsOnPull() {
        LocalWeatherAdapter adapter = (LocalWeatherAdapter) fragment.getListAdapter();
        // favourite, rain and lightning, now, hours, ad, day parts, three days
        int[] types = {10, 1, 7, 6, 9, 4, 2, 2, 2};
        // A change in the count means a row was added or lost. Each position is then checked for
        // its view type; for example, position 2 must be type 7, the now row.
        assertEquals(types.length, adapter.getCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals("row " + i, types[i], adapter.getItemViewType(i));
        }
        // The now row's item is the whole LocationData, which is the source of the expected values
        // below.
        LocationData data = (LocationData) adapter.getItem(2);
        assertEquals("De Bilt", ((TextView) activity.getSupportActionBar().getCustomView()).getText().toString());

        View splashFlash = row(1);
        // The flash box shows the server's distance followed by km under the metric unit.
        assertEquals(data.flash.distance + " km", text(splashFlash.findViewById(R.id.flash_warning), R.id.alert_text));

        ViewPager pager = (ViewPager) row(2).findViewById(R.id.actual_weather_pager);
        // Two pages: the current weather at 0 and the sun and moon at 1.
        assertEquals(2, pager.getAdapter().getCount());
        View now = (View) pager.getAdapter().instantiateItem(new FrameLayout(activity), 0);
        assertEquals("14°", text(now, R.id.degrees));
        assertEquals("SW", text(now, R.id.wind));
        // These values are fixed by the server's reply for this place.
        assertEquals("Humidity 78%, sight 20 km", text(now, R.id.obs_humidity_sight));
        View astro = (View) pager.getAdapter().instantiateItem(new FrameLayout(activity), 1);
        assertTrue(text(astro, R.id.day_length).matches("Day length \\d+:\\d\\d, \\d+ min (longer|shorter)"));
        assertFalse(text(astro, R.id.moon_phase_4).isEmpty());

        // For n hourly entries the container holds 2n − 1 children. The test reads the hours at
        // even indexes, with 0 being Now and 2 the next hour.
        ViewGroup hours = (ViewGroup) row(3).findViewById(R.id.container);
        assertEquals(2 * data.hourly.size() - 1, hours.getChildCount());
        assertEquals("Now", text(hours.getChildAt(0), R.id.time));
        assertEquals("15°", text(hours.getChildAt(2), R.id.temperature));

        // Row 5 is itself a DayForecastView with four children: a header first and a
        // DayPartForecastView last.
        DayForecastView parts = (DayForecastView) row(5);
        assertEquals(4, parts.getChildCount());
        String first = data.daypart.get(0).dayPart;
        // The header is the first day part's name with its first letter upper-cased, so evening
        // would give Evening.
        assertEquals(first.substring(0, 1).toUpperCase() + first.substring(1), text(parts.getChildAt(0), R.id.header));
        assertTrue(parts.getChildAt(3) instanceof DayPartForecastView);

        View today = row(6);
        // Row 6 is today's forecast, with its values taken from the server's reply.
        assertEquals("8°", text(today, R.id.min_degrees));
        assertEquals("16°", text(today, R.id.max_degrees));
        assertEquals("3.1 mm", text(today, R.id.rain));
        assertEquals("25% sun, 0 h", text(today, R.id.sun));

        // new data for the place, bound on the row the list already shows, is what the row shows
        ListView list = fragment.getListView();
        View nowRow = row(2);
        // A JSON round trip through Gson gives a separate copy, so setting its temperature to 20
        // leaves data untouched.
        LocationData newer = new Gson().fromJson(new Gson().toJson(data), LocationData.class);
        newer.obs.temperature = "20";
        adapter.setData(newer, true);
        // Passing the old view as convertView checks that rebinding a recycled row shows the new
        // data rather than what the row was built with.
        pager = (ViewPager) list.getAdapter().getView(2, nowRow, list).findViewById(R.id.actual_weather_pager);
        now = (View) pager.getAdapter().instantiateItem(new FrameLayout(activity), 0);
        assertEquals("20°", text(now, R.id.degrees));

        // a pull shows the spinner and tells the fragment
        SwipeRefreshLayout pull = (SwipeRefreshLayout) fragment.getView();
        pull.setRefreshing(true);
        // Requests from this index on belong to the refresh, and the first of them must be the
        // complete forecast for this geo id.
        int requests = server.requests.size();
        fragment.onRefresh();
        // The spinner stops only when the refresh has finished.
        TestUtil.await(() -> !pull.isRefreshing());
        assertTrue(server.requests.get(requests).path.contains("meteo/complete/2750837"));
    }

    @Test
    public void theFavouriteSwitchStoresAndRemovesThePlace() {
        Context context = RuntimeEnvironment.getApplication();
        ListView rows = fragment.getListView();
        // The favourite switch sits in row 0, and the place is not a favourite at the start of a
        // run.
        View row = row(0);
        SwitchCompat favorite = row.findViewById(R.id.favorite);
        assertFalse(favorite.isChecked());

        favorite.performClick();
        // Click handling and storage run through the main looper, so the looper is drained before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        // the list binds the row again on the same view while scrolling: the choice stays
        rows.getAdapter().getView(0, row, rows);
        shadowOf(Looper.getMainLooper()).idle();
        // The rebind must not reset the switch from the state the row was first built with.
        assertTrue(favorite.isChecked());
        // One click stores the place in all three lists, and the my_locations entry keeps the name
        // from the extras.
        for (String list : new String[]{"my_locations", "splash", "flash"}) {
            assertTrue(list, new FavoritesUtil(context, list).isFavorite("2750837"));
        }
        assertEquals("De Bilt", new FavoritesUtil(context, "my_locations").getFavorite("2750837").name);
        // The snackbar's text view is found under the activity by Material's own id.
        TextView snackbar = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("De Bilt added to your places", snackbar.getText().toString());

        // A second click removes the place from all three lists again.
        favorite.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String list : new String[]{"my_locations", "splash", "flash"}) {
            assertFalse(list, new FavoritesUtil(context, list).isFavorite("2750837"));
        }
    }

    @Test
    public void theRainAndLightningBoxesOpenTheirMapsOnThePlace() {
        View splashFlash = row(1);
        assertOpens(splashFlash.findViewById(R.id.splash_warning), "com.jaldavia.app.SPLASH_ALARM", SplashActivity.class);
        assertOpens(splashFlash.findViewById(R.id.flash_warning), "com.jaldavia.app.FLASH_ALARM", GoogleMapsFlashActivity.class);
    }

    /** A click on the box starts the action, which the manifest gives to the map, with the place. */
    private void assertOpens(View box, String action, Class<?> map) {
        box.performClick();
        // Robolectric records started intents instead of launching them; this takes the one the
        // click produced.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        // Resolving through the package manager checks that the manifest routes the action to the
        // given map class.
        assertEquals(map.getName(), activity.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // The place travels as a JaldaViaLocation parcel under the location extra and carries the
        // geo id from the detail's extras.
        assertEquals("2750837", ((JaldaViaLocation) intent.getParcelableExtra("location")).id);
    }
}
