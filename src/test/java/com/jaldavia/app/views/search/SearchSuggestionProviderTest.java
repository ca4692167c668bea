/*
 * Runs the suggestion content provider against a local server that each test starts first and
 * closes afterwards. The test builds a suggestion URI for a name with a space, queries it on a
 * separate thread and reads the one row back. It then checks the suggestion's text, intent data
 * and icon columns, and the name the server received.
 */
package com.jaldavia.app.views.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jaldavia.app.TestUtil;
import com.jaldavia.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The provider of the manifest answers a suggestion query, as a SearchView sends it, with the
 * places the search finds.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchSuggestionProviderTest {

    private LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void stopServer() {
        server.close();
    }

    @Test
    public void aNameWithASpaceReturnsItsPlacesAsSuggestions() {
        Context context = RuntimeEnvironment.getApplication();
        // Uri encodes the path segment, so the space in "Den Haag" reaches the provider escaped
        // rather than splitting the path. The limit goes along as a query parameter.
        Uri query = Uri.parse("content://com.jaldavia.flash.search/" + SearchManager.SUGGEST_URI_PATH_QUERY)
                .buildUpon().appendPath("Den Haag").appendQueryParameter("limit", "50").build();
        // The lambda can only capture effectively final locals, so it hands its cursor back
        // through this one-element array.
        Cursor[] rows = new Cursor[1];
        // The provider waits for the search; the queue answers on the main thread.
        Thread searcher = new Thread(() -> rows[0] = context.getContentResolver().query(query, null, null, null, null));
        searcher.start();
        // The thread ends only once query has returned, so rows[0] is set before any assertion
        // reads it.
        TestUtil.await(() -> !searcher.isAlive());

        assertEquals(1, rows[0].getCount());
        assertTrue(rows[0].moveToFirst());
        assertEquals("Den Haag", rows[0].getString(rows[0].getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        assertEquals("2747373", rows[0].getString(rows[0].getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        assertEquals("geoid://result/NL", rows[0].getString(rows[0].getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
        assertNotNull(rows[0].getString(rows[0].getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1)));
        // The last request the server saw carried the name in lower case, although the suggestion
        // text keeps the capitals "Den Haag".
        assertEquals("den haag", server.requests.get(server.requests.size() - 1).query.get("name"));
    }
}
