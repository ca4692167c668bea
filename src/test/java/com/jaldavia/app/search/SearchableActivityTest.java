/*
 * Starts SearchableActivity with the two intents system search sends, against a LocalServer, and
 * checks that each leads to LocationDetailActivity with the place's geo id, name and lower-case
 * country code. start() first proves that the manifest routes the intent to SearchableActivity.
 * assertOpensDetail reads the next started intent and expects the search activity to be finishing.
 */
package com.jaldavia.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.localweather.LocationDetailActivity;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * System search: a chosen suggestion (VIEW geoid://) opens the place detail; a search lists the
 * places the server finds, and a tapped one opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchableActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    private SearchableActivity start(Intent intent) {
        // Limited to this package, so resolution can only find the app's own activities.
        intent.setPackage(context.getPackageName());
        assertEquals(SearchableActivity.class.getName(),
                context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
    }

    private static void assertOpensDetail(SearchableActivity activity, String geoId, String name) {
        // Robolectric records the started intent instead of launching it; this reads that intent.
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(geoId, detail.getStringExtra("geo_id"));
        assertEquals(name, detail.getStringExtra("name"));
        // The country arrives lower-cased, even though the suggestion's path says NL.
        assertEquals("nl", detail.getStringExtra("country_code"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChosenSuggestionOpensThePlaceDetail() {
        // the suggestion's data (geoid://result/<country>) with its id appended, as SearchManager sends it
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("geoid://result/NL/2750837"))
                .putExtra(SearchManager.EXTRA_DATA_KEY, "De Bilt");
        // The last path segment becomes the geo id, and the data-key extra becomes the name.
        assertOpensDetail(start(view), "2750837", "De Bilt");
    }

    @Test
    public void aSearchListsTheServersPlaces() {
        SearchableActivity activity = start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "a"));
        ListFragment results = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        // Results load from the server after setup, so the wait ends once the adapter has at least
        // one row.
        TestUtil.await(() -> results.getListAdapter() != null && results.getListAdapter().getCount() > 0);

        ListView list = results.getListView();
        // The server's four matches, in the order the list shows them.
        String[] names = {"Accra", "Amsterdam", "Den Haag", "Rotterdam"};
        assertEquals(names.length, list.getAdapter().getCount());
        for (int i = 0; i < names.length; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            assertEquals(names[i], row.getText().toString());
            // Accra has no flag
            assertEquals(i > 0, row.getCompoundDrawables()[0] != null);
        }
        // The query reaches the server as the name parameter of the last request.
        assertEquals("a", server.requests.get(server.requests.size() - 1).query.get("name"));

        // A click on position 2, Den Haag, must open its detail with id 2747373.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertOpensDetail(activity, "2747373", "Den Haag");
    }
}
