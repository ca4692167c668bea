/*
 * Tests MyWeatherFragment inside HostActivity, which only sets a theme and adds the fragment,
 * against one local server shared by the whole class. Before each test builds the activity, start
 * sets whether network location is enabled and saves Den Haag as the current location. The pager's
 * titles and child fragments are read after idling the main looper, and the server's request log
 * shows the favourites sync. The tests cover the current place plus favourites, the add page once
 * no favourites remain, and the location-off page with its settings and fixed-place buttons.
 */
package com.jaldavia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.appwidget.WidgetUpdateService;
import com.jaldavia.app.localweather.LocalWeatherFragment;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.pushserver.AlertsPushServerTest;
import com.jaldavia.app.util.FavoritesUtil;
import com.jaldavia.app.util.LocationUtil;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.server.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The my-weather pager, hosted by a test screen (no screen of the app hosts it).
 */
@RunWith(RobolectricTestRunner.class)
public class MyWeatherFragmentTest {

    private static final JaldaViaLocation AMSTERDAM = new JaldaViaLocation("2759794", "Amsterdam", 52.374, 4.89, "NL");
    private static final JaldaViaLocation UTRECHT = new JaldaViaLocation("2745912", "Utrecht", 52.091, 5.122, "NL");

    /**
     * Shared by both tests, so its request log holds requests from each; the checks use anyMatch
     * rather than counts or positions.
     */
    private static LocalServer server;

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate so the activity is created with it; commitNow
            // adds the fragment at once, before setup returns.
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MyWeatherFragment()).commitNow();
        }
    }

    @BeforeClass
    public static void startServer() throws IOException {
        server = LocalServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.close();
    }

    private static Context start(boolean networkLocation) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.NETWORK_PROVIDER, networkLocation);
        new LocationUtil(app).saveCurrentLocation(new JaldaViaLocation("2747373", "Den Haag", 52.077, 4.3, "NL"));
        return app;
    }

    private static List<String> titles(PagerAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(adapter.getPageTitle(i).toString());
        }
        return titles;
    }

    private static List<Fragment> pages(AppCompatActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        // The pages are child fragments of the activity's first fragment, the MyWeatherFragment
        // that hosts the pager.
        return activity.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments();
    }

    @Test
    public void currentPlaceAndFavouritesArePagesThenTheAddPageSearchOpensThePickerAndFavouritesAreSynced() {
        Context app = start(true);
        // Push registration happens before the activity starts, ahead of the favourites sync this
        // test waits for.
        AlertsPushServerTest.register(app);
        FavoritesUtil mine = new FavoritesUtil(app, "my_locations");
        mine.addFavorite(AMSTERDAM);
        mine.addFavorite(UTRECHT);

        ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
        HostActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);

        assertEquals(List.of("Den Haag", "Amsterdam", "Utrecht"), titles(pager.getAdapter()));
        assertEquals("Den Haag", activity.getSupportActionBar().getTitle());
        // The current-place page has no geo id, while each favourite page carries its own.
        assertTrue(((LocalWeatherFragment) pages(activity).get(0)).hasNoGeoId());
        assertEquals("2759794", ((LocalWeatherFragment) pages(activity).get(1)).getGeoId());
        // The sync uploads the favourites, then reads them back, then the user's topics.
        TestUtil.await(() -> server.requests.stream().anyMatch(r -> r.method.equals("GET")
                && r.path.startsWith("/api/user/") && r.path.endsWith("/topic")));
        // The upload posts the favourites in the order they were added, each under the lowercase
        // key geoid.
        assertTrue(server.requests.stream().anyMatch(r -> r.method.equals("POST") && r.path.endsWith("/location")
                && r.body.equals("[{\"geoid\":\"2759794\"},{\"geoid\":\"2745912\"}]")));

        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(R.id.menu_search, 0);
        assertEquals(EditFavoritesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());

        mine.removeFavorite(AMSTERDAM.id);
        mine.removeFavorite(UTRECHT.id);
        // Pausing and resuming rebuilds the pages from the now-empty favourites, leaving the
        // current place and the add page.
        controller.pause().resume();
        assertEquals(List.of("Den Haag", "Add a place"), titles(pager.getAdapter()));
        assertTrue(pages(activity).get(1) instanceof AddFavoriteFragment);
    }

    @Test
    public void locationOffPageOpensSettingsOrPicksAFixedPlaceForThePager() {
        Context app = start(false);
        HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        assertEquals("Current location", activity.getSupportActionBar().getTitle());
        assertTrue(pages(activity).get(0) instanceof LocationNotEnabledFragment);

        activity.findViewById(R.id.location_settings).performClick();
        // The settings button opens the system location-source settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        activity.findViewById(R.id.fixed_location).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditFavoritesActivity.class.getName(), picker.intent.getComponent().getClassName());
        // Choosing Utrecht in the picker makes it the selected location, marks it as a flash
        // favourite and starts the widget update service.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(EditFavoritesActivity.EXTRA_SELECTED_LOCATION, UTRECHT));

        assertEquals(UTRECHT.id, new LocationUtil(app).getSelectedLocation().id);
        assertTrue(new FavoritesUtil(app, "flash").isFavorite(UTRECHT.id));
        assertEquals(WidgetUpdateService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
    }
}
