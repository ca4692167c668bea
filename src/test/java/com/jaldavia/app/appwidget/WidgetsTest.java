/*
 * Drives the app's home-screen widget providers through Robolectric's widget host against a local
 * server started for each test. Widgets are created with createWidget or createWidgets, which
 * makes the host send the update broadcast. The place each widget shows is stored in shared
 * preferences keyed by the widget id. Work the providers schedule is captured by the JobWork
 * shadow and run with runAll. A test waits for the refresh button's click listener, which is set
 * last in an update, before reading the rendered views, and checks clicks by the intent that the
 * widget's PendingIntent starts. The configuration activity is driven on the main looper and
 * checked for the place it stores and the result it returns.
 */
package com.jaldavia.app.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.jaldavia.app.JobWork;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;
import java.time.LocalTime;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.LocationStore;

/**
 * The home-screen widgets, created by the widget host (Robolectric's widget manager, which sends
 * the update broadcast) and updated from the local server's data; the configuration screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JobWork.Scheduler.class)
public class WidgetsTest {

    /** Labels of the day parts (night from 0 h, morning from 6 h, ...) that the widget starts at. */
    private static final String[] PARTS = {"Night", "Morning", "Afternoon", "Evening"};

    private LocalServer server;
    private Context context;
    private AppWidgetManager manager;
    /**
     * The Robolectric shadow of manager; it creates and binds widgets and returns each widget's
     * current view.
     */
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        manager = AppWidgetManager.getInstance(context);
        host = shadowOf(manager);
        // Resets JobWork before each test; later checks read pending().get(0) as the first job
        // this test scheduled.
        JobWork.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds a place with a fixed NL country code; the name may be null, as for the
     * device-following place.
     */
    private static JaldaViaLocation place(String id, String name, double lat, double lon) {
        JaldaViaLocation place = new JaldaViaLocation();
        place.id = id;
        place.name = name;
        place.latitude = lat;
        place.longitude = lon;
        place.countryCode = "NL";
        return place;
    }

    private static String text(View widget, int id) {
        // The cast fails if the id names a view that is not a TextView.
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** Clicks a view of the widget and returns the activity intent that its PendingIntent started. */
    private Intent click(View widget, int id) {
        widget.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each click's intent
        // is read once.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The widget's provider info as Android reads it from the manifest (the host binds it). */
    private AppWidgetProviderInfo providerInfo(Class<?> provider) throws Exception {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(context, provider);
        // The receiver's meta-data names the XML resource that holds the widget's provider
        // attributes.
        int xml = context.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA)
                .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        XmlResourceParser parser = context.getResources().getXml(xml);
        // Advances the parser to the first start tag, the root element whose attributes hold the
        // minimum size; the empty loop body is all the skip needs.
        while (parser.next() != XmlPullParser.START_TAG) {
        }
        // Reads minWidth and minHeight as pixel sizes in the order of the attribute array, with 0
        // if absent, and the array is recycled afterwards.
        TypedArray size = context.getResources().obtainAttributes(parser, new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
        info.minWidth = size.getDimensionPixelSize(0, 0);
        info.minHeight = size.getDimensionPixelSize(1, 0);
        size.recycle();
        return info;
    }

    @Test
    public void weatherWidgetsShowTheirPlacesAndOpenTheAppThePickerAndARefresh() {
        // the places chosen for the first two widgets the host binds (ids 1 and 2); the app is in the background
        context.getSharedPreferences(WidgetUpdater.WIDGET_SHARED_PREFS, 0).edit()
                .putString("1", "2750837").putString("2", "2759794").commit();
        // The host hands out widget ids in order, which the check on ids[1] confirms, so the
        // preferences written beforehand for ids 1 and 2 match the new widgets.
        int[] ids = host.createWidgets(WeatherWidgetProvider2.class, R.layout.jaldavia_appwidget, 2);
        assertEquals(2, ids[1]);
        // the refresh button's click is the last part of an update
        TestUtil.await(() -> host.getViewFor(1).findViewById(R.id.reload_forecast_button).hasOnClickListeners()
                && host.getViewFor(2).findViewById(R.id.reload_forecast_button).hasOnClickListeners());

        View widget = host.getViewFor(1);
        assertEquals("De Bilt", text(widget, R.id.place_header));
        assertEquals("14°", text(widget, R.id.now_temperature));
        assertEquals(R.drawable.weather_b, shadowOf(((ImageView) widget.findViewById(R.id.now_icon)).getDrawable()).getCreatedFromResId());
        // The first day-part column starts at the current part of the day; for example, at 14 h,
        // 14 / 6 = 2 gives Afternoon and 16°.
        int part = LocalTime.now().getHour() / 6;
        assertEquals(PARTS[part], text(widget, R.id.hours_1_day));
        assertEquals(new String[]{"9°", "12°", "16°", "13°"}[part], text(widget, R.id.hours_1_temp));
        // A click on the whole widget opens the flash map activity with the widget's place as the
        // location extra.
        Intent open = click(widget, R.id.widget_container);
        assertEquals("com.jaldavia.app.flash.GoogleMapsFlashActivity", open.getComponent().getClassName());
        assertEquals("2750837", ((JaldaViaLocation) open.getParcelableExtra("location")).id);
        // The tall background starts the splash alarm action for the same place.
        Intent alarm = click(widget, R.id.widget_bg_tall);
        assertEquals("com.jaldavia.app.SPLASH_ALARM", alarm.getAction());
        assertEquals("2750837", ((JaldaViaLocation) alarm.getParcelableExtra("location")).id);
        assertEquals("Amsterdam", text(host.getViewFor(2), R.id.place_header));
        // Widget 2's place header opens the favourites editor, with that widget's id as an extra.
        Intent edit = click(host.getViewFor(2), R.id.place_header);
        assertEquals(EditFavoritesActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // the refresh button: RefreshWidgetsBroadcastReceiver fetches that widget again, with the spinner
        host.getViewFor(2).findViewById(R.id.reload_forecast_button).performClick();
        // The test waits for the spinner to show and then to hide, which brackets the refetch;
        // waiting only for GONE could succeed before the refresh began.
        TestUtil.await(() -> host.getViewFor(2).findViewById(R.id.reload_progress).getVisibility() == View.VISIBLE);
        TestUtil.await(() -> host.getViewFor(2).findViewById(R.id.reload_progress).getVisibility() == View.GONE);
        // Amsterdam's data is fetched twice, on creation and on refresh, while De Bilt's is
        // fetched only once, because the refresh applies to widget 2 alone.
        assertEquals(2, server.requests.stream().filter(r -> r.path.endsWith("meteo/complete/2759794")).count());
        assertEquals(1, server.requests.stream().filter(r -> r.path.endsWith("meteo/complete/2750837")).count());
    }

    @Test
    public void inTheForegroundTheJobServiceUpdatesAWidgetThatFollowsTheDevice() throws Exception {
        // The device location that the current-location widget follows is saved as Amsterdam, and
        // location is enabled.
        new LocationPrefs(context).saveLocation(place("2759794", "Amsterdam", 52.374, 4.89));
        shadowOf(context.getSystemService(LocationManager.class)).setLocationEnabled(true);
        // A started activity puts the app in the foreground, the case in which this update runs as
        // a job.
        Robolectric.buildActivity(Activity.class).setup();

        int id = host.createWidget(WeatherWidgetProvider3.class, R.layout.jaldavia_appwidget);
        // The widget's place is the current-location marker rather than a geo id, stored after the
        // widget exists.
        context.getSharedPreferences(WidgetUpdater.WIDGET_SHARED_PREFS, 0).edit().putString(String.valueOf(id), WidgetUpdater.CURRENT_LOCATION).commit();
        // The update is queued as a WidgetUpdateJobService job, and runAll then runs it.
        assertEquals(WidgetUpdateJobService.class.getName(), JobWork.pending().get(0));
        JobWork.runAll();
        TestUtil.await(() -> host.getViewFor(id).findViewById(R.id.reload_forecast_button).hasOnClickListeners());

        View widget = host.getViewFor(id);
        assertEquals("Amsterdam", text(widget, R.id.place_header));
        assertEquals("13°", text(widget, R.id.now_temperature));
        // The location arrow marks a widget that follows the device; its click carries the literal
        // id current rather than Amsterdam's geo id.
        assertEquals(View.VISIBLE, widget.findViewById(R.id.location_arrow).getVisibility());
        assertEquals("current", ((JaldaViaLocation) click(widget, R.id.widget_container).getParcelableExtra("location")).id);
    }

    @Test
    public void theSplashWidgetDrawsTheRainChartOfItsPlace() throws Exception {
        int id = host.createWidget(SplashWidgetProvider.class, R.layout.appwidget_chart);
        // The place is stored as Gson JSON under the provider's class name; binding with the
        // manifest's provider info then gives the chart a size to draw at.
        context.getSharedPreferences(SplashWidgetProvider.class.getName(), 0).edit()
                .putString(String.valueOf(id), new Gson().toJson(place("2759794", "Amsterdam", 52.374, 4.89))).commit();
        host.addBoundWidget(id, providerInfo(SplashWidgetProvider.class));
        JobWork.runAll();

        View widget = host.getViewFor(id);
        assertEquals("Amsterdam", text(widget, R.id.location));
        BitmapDrawable chart = (BitmapDrawable) ((ImageView) widget.findViewById(R.id.chart)).getDrawable();
        // The chart bitmap is exactly as wide as the provider's minWidth in pixels.
        assertEquals(providerInfo(SplashWidgetProvider.class).minWidth, chart.getBitmap().getWidth());
        assertTrue(text(widget, R.id.time1).matches("\\d\\d:\\d\\d"));
        // The first and third time labels differ, so the chart's axis spans different times.
        assertTrue(text(widget, R.id.time1).compareTo(text(widget, R.id.time3)) != 0);
        Intent alarm = click(widget, R.id.chart);
        assertEquals("com.jaldavia.app.SPLASH_ALARM", alarm.getAction());
        assertEquals("2759794", ((JaldaViaLocation) alarm.getParcelableExtra("location")).id);
    }

    @Test
    public void theFlashWidgetPicksItsLayoutByTheDistanceToTheNearestFlash() throws Exception {
        JaldaViaLocation[] places = {
                // follows the device, of which no place is known yet
                place("current", null, 0, 0),
                place("2306104", "Accra", 5.556, -0.197),
                place("2747373", "Den Haag", 52.077, 4.30),
                place("2950159", "Berlin", 52.524, 13.411)};
        // All four widgets start on the no-lightnings layout; each then gets its place's JSON
        // under its id before the jobs run.
        int[] ids = host.createWidgets(FlashWidgetProvider.class, R.layout.appwidget_no_lightnings, places.length);
        for (int i = 0; i < places.length; i++) {
            context.getSharedPreferences(FlashWidgetProvider.class.getName(), 0).edit()
                    .putString(String.valueOf(ids[i]), new Gson().toJson(places[i])).commit();
        }
        JobWork.runAll();

        // Expected layouts in place order: the unknown current place and Berlin show no
        // lightnings, Accra has lightnings now and Den Haag has them coming.
        int[] layouts = {R.layout.appwidget_no_lightnings, R.layout.appwidget_lightnings_now,
                R.layout.appwidget_lightnings_coming, R.layout.appwidget_no_lightnings};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(layouts[i], host.getViewFor(ids[i]).getSourceLayoutResId());
        }
        // The current place, which has no known position, gets the no-known-lightnings label.
        assertEquals(context.getString(R.string.no_known_lightnings), text(host.getViewFor(ids[0]), R.id.appwidget_distance_label));
        assertEquals("Den Haag", text(host.getViewFor(ids[2]), R.id.appwidget_location));
        // Den Haag's label must show a distance from 10.0 to 19.9 km with one decimal.
        assertTrue(text(host.getViewFor(ids[2]), R.id.appwidget_distance_label).matches("1\\d\\.\\d km"));
        // The status view of Accra's widget starts the flash alarm action for Accra.
        Intent alarm = click(host.getViewFor(ids[1]), R.id.appwidget_status);
        assertEquals("com.jaldavia.app.FLASH_ALARM", alarm.getAction());
        assertEquals("Accra", ((JaldaViaLocation) alarm.getParcelableExtra("location")).name);
    }

    @Test
    public void theConfigurationScreenStoresThePlaceChosenForItsWidget() throws Exception {
        // Utrecht is the only stored favourite; the list item at position 3 is expected to be
        // Utrecht.
        new LocationStore(context, "my_locations").add(place("2745912", "Utrecht", 52.091, 5.122), false);
        int id = host.createWidget(FlashWidgetProvider.class, R.layout.appwidget_no_lightnings);
        host.addBoundWidget(id, providerInfo(FlashWidgetProvider.class));
        // Clears the jobs queued by creating the widget, so pending().get(0) below is the job that
        // the configuration scheduled.
        JobWork.clear();

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(context, WidgetConfigurationActivity.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<WidgetConfigurationActivity> controller = Robolectric.buildActivity(WidgetConfigurationActivity.class, configure).setup();
        RecyclerView list = controller.get().findViewById(R.id.search_list);
        // Idling lets the list bind its items before a view holder is looked up by position.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        // Running the looper 100 ms past the click lets delayed work after the choice complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        String stored = context.getSharedPreferences(FlashWidgetProvider.class.getName(), 0).getString(String.valueOf(id), null);
        // The stored JSON keeps the place's id under the key GeoId.
        assertEquals("2745912", JsonParser.parseString(stored).getAsJsonObject().get("GeoId").getAsString());
        ShadowActivity shadow = shadowOf(controller.get());
        // A configure activity must finish with RESULT_OK and the widget id for Android's widget
        // host to keep the widget; it also schedules a FlashWidgetUpdateService job.
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(id, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(FlashWidgetUpdateService.class.getName(), JobWork.pending().get(0));
    }
}
