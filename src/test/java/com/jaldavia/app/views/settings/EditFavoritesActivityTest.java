/*
 * Drives the favourites picker under Robolectric with two shadows that bring it closer to a
 * device. One builds SearchableInfo from the manifest's searchable XML, and the other runs Filter
 * through Android's own code so suggestions arrive off the calling thread. Each test starts a
 * local server and empties the JobWork queue first. It then builds the activity, feeds it a typed
 * query, a swipe or a row click, and checks the activity result, the "my_locations" and "flash"
 * LocationStores, the widget preferences and the pending jobs.
 */
package com.jaldavia.app.views.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldavia.app.JobWork;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.appwidget.WidgetUpdateJobService;
import com.jaldavia.app.location.JaldaViaLocation;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSearchManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;

import app.jaldavia.shared.LocationPrefs;
import app.jaldavia.shared.LocationStore;

/**
 * The place picker: a place chosen from the search suggestions goes back to the caller and into the
 * favourites, a swiped favourite is deleted, and a widget gets the place chosen for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {JobWork.Scheduler.class, EditFavoritesActivityTest.SearchableFromManifest.class,
        EditFavoritesActivityTest.FilterOnItsThread.class})
public class EditFavoritesActivityTest {

    /** Robolectric's SearchManager knows no searchable activity: this one reads the manifest's. */
    @Implements(SearchManager.class)
    public static class SearchableFromManifest extends ShadowSearchManager {

        /**
         * Looks up the activity's meta-data, opens the XML resource whose id is stored under
         * android.app.searchable, and hands it to SearchableInfo's hidden static
         * getActivityMetaData through reflection, as the platform parses it.
         */
        @Implementation
        @Override
        protected SearchableInfo getSearchableInfo(ComponentName component) {
            Context context = RuntimeEnvironment.getApplication();
            try {
                ActivityInfo activity = context.getPackageManager().getActivityInfo(component, PackageManager.GET_META_DATA);
                XmlPullParser xml = context.getResources().getXml(activity.metaData.getInt("android.app.searchable"));
                return ReflectionHelpers.callStaticMethod(SearchableInfo.class, "getActivityMetaData",
                        ClassParameter.from(Context.class, context), ClassParameter.from(XmlPullParser.class, xml),
                        ClassParameter.from(ComponentName.class, component));
            } catch (PackageManager.NameNotFoundException e) {
                // A component the package manager cannot find gets no searchable info.
                return null;
            }
        }
    }

    /** Robolectric's Filter filters on the calling thread; Android's on a thread of its own. */
    @Implements(Filter.class)
    public static class FilterOnItsThread {

        /**
         * Robolectric injects here the Filter instance this shadow stands in for.
         */
        @RealObject
        private Filter filter;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            // The @Direct reflector call runs Android's real Filter.filter instead of this shadow
            // method, which would otherwise be reached again and recurse.
            reflector(Android.class, filter).filter(constraint, listener);
        }

        @ForType(Filter.class)
        interface Android {
            @Direct
            void filter(CharSequence constraint, Filter.FilterListener listener);
        }
    }

    private LocalServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        context = RuntimeEnvironment.getApplication();
        // The queue is cleared so JobWork.pending() in the widget test holds only jobs scheduled
        // during that test.
        JobWork.clear();
    }

    @After
    public void tearDown() {
        server.close();
    }

    // Only the id and name differ between places. The coordinates 52.0, 5.0 and country "NL" are
    // the same for every place built here.
    private static JaldaViaLocation place(String id, String name) {
        JaldaViaLocation place = new JaldaViaLocation();
        place.id = id;
        place.name = name;
        place.latitude = 52.0;
        place.longitude = 5.0;
        place.countryCode = "NL";
        return place;
    }

    // Every event carries the gesture's original down time, so the list reads a DOWN, the MOVEs
    // and the UP as one gesture. Idling 16 ms, about one 60 Hz frame, after each event lets the
    // list's touch handling run between steps.
    private static void touch(RecyclerView list, int action, long down, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    @Test
    public void aSuggestionChosenGoesBackToTheCallerAndIntoTheFavourites() {
        ActivityController<EditFavoritesActivity> controller = Robolectric.buildActivity(EditFavoritesActivity.class).setup();
        SearchView search = controller.get().findViewById(R.id.search_view);
        // The window manager tells a shown window that it is visible (Robolectric does not), and the
        // suggestions are only looked up for a visible SearchView.
        search.getViewRootImpl().dispatchAppVisibility(true);
        // Runs the work posted by the visibility change before the query is typed.
        shadowOf(Looper.getMainLooper()).idle();

        search.setQuery("den haag", false);
        // Suggestions arrive asynchronously through the filter thread and the provider, so the
        // test polls until the adapter exists and holds exactly one row.
        TestUtil.await(() -> search.getSuggestionsAdapter() != null && search.getSuggestionsAdapter().getCount() == 1);
        AutoCompleteTextView text = search.findViewById(R.id.search_src_text);
        // Calls the suggestion list's item-click listener for position 0, as a tap on the first
        // suggestion would; the parent and view arguments are not needed here.
        text.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The 100 ms of idling lets the work posted by the choice run, including finishing the
        // activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        ShadowActivity shadow = shadowOf(controller.get());
        assertTrue(controller.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        JaldaViaLocation chosen = shadow.getResultIntent().getParcelableExtra(EditFavoritesActivity.EXTRA_SELECTED_LOCATION);
        assertEquals("2747373", chosen.id);
        assertEquals("Den Haag", chosen.name);
        assertEquals("NL", chosen.countryCode);
        assertTrue(shadow.getResultIntent().getBooleanExtra(EditFavoritesActivity.EXTRA_LOCATION_ADDED, false));
        // The default is true, so this fails if the extra is missing, not only if it is true.
        assertFalse(shadow.getResultIntent().getBooleanExtra(EditFavoritesActivity.EXTRA_CURRENT_LOCATION_SELECTED, true));
        assertTrue(new LocationStore(context, "my_locations").contains("2747373"));
        // The chosen place is written to both stores, "my_locations" and "flash".
        assertTrue(new LocationStore(context, "flash").contains("2747373"));
    }

    @Test
    public void aSwipedFavouriteIsDeletedFromTheListAndTheStores() {
        new LocationStore(context, "my_locations").add(place("2745912", "Utrecht"), false);
        // The favourite is seeded in both stores before the activity loads its list.
        new LocationStore(context, "flash").add(place("2745912", "Utrecht"), false);
        ActivityController<EditFavoritesActivity> controller = Robolectric.buildActivity(EditFavoritesActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.search_list);
        shadowOf(Looper.getMainLooper()).idle();
        // Adapter position 3 is taken as the seeded favourite's row.
        View row = list.findViewHolderForAdapterPosition(3).itemView;

        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        touch(list, MotionEvent.ACTION_DOWN, down, 10, y);
        // The finger moves right in 40 px steps. For a list 320 px wide, the moves fall at 40, 80
        // … 280 and the UP at 310.
        for (int x = 40; x <= list.getWidth() - 10; x += 40) {
            touch(list, MotionEvent.ACTION_MOVE, down, x, y);
        }
        touch(list, MotionEvent.ACTION_UP, down, list.getWidth() - 10, y);
        // One second of idling lets the swipe-away animation and the deletion it triggers finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(new LocationStore(context, "my_locations").contains("2745912"));
        assertFalse(new LocationStore(context, "flash").contains("2745912"));
        // After the deletion, position 3 holds the empty placeholder view type instead of Utrecht.
        assertEquals(LocationListAdapter.LocationViewHolder.EMPTY_LOCATION, list.getAdapter().getItemViewType(3));
    }

    @Test
    public void aWidgetGetsThePlaceChosenForIt() throws Exception {
        // A saved location is stored in LocationPrefs before the picker opens.
        new LocationPrefs(context).saveLocation(place("2759794", "Amsterdam"));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.getPackageName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // Proves that the manifest registers the picker for APPWIDGET_CONFIGURE, so a real
        // launcher's intent would resolve to it.
        assertTrue(context.getPackageManager().queryIntentActivities(configure, 0).stream()
                .anyMatch(picker -> EditFavoritesActivity.class.getName().equals(picker.activityInfo.name)));
        ActivityController<EditFavoritesActivity> controller = Robolectric.buildActivity(EditFavoritesActivity.class, configure).setup();
        RecyclerView list = controller.get().findViewById(R.id.search_list);
        shadowOf(Looper.getMainLooper()).idle();

        // Clicks the row at adapter position 1, which the assertions below show is stored as
        // "current_location".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The widget preferences map the widget id, as the string "7", to the chosen place's key.
        assertEquals("current_location", context.getSharedPreferences("widget_shared_prefs", Context.MODE_PRIVATE).getString("7", null));
        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(7, shadow.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Choosing the place also schedules a WidgetUpdateJobService job, which is the first one
        // pending.
        assertEquals(WidgetUpdateJobService.class.getName(), JobWork.pending().get(0));
    }
}
