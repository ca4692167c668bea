package com.jaldavia.app.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.android.volley.toolbox.RequestFuture;
import com.jaldavia.app.api.LocationByNameSearchRequest;
import com.jaldavia.app.network.RequestQueueHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchSuggestionProvider extends ContentProvider {

    static final Uri CONTENT_URI = Uri.parse("content://com.jaldavia.flash.search");

    /**
     * Maps drawable name keys to resource ids, including 0 for names with no drawable, so a
     * missing flag is also looked up only once; all access locks on the map itself.
     */
    private static final ArrayMap<String, Integer> flagCache = new ArrayMap<String, Integer>(256);

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd.android.search.suggest";
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The column order must match the Object array built in the loop below; _id holds the
        // row's list index.
        MatrixCursor searchResult = new MatrixCursor(new String[]
                {"_id", SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_ICON_1,
                 SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
                 "countryCode", SearchManager.SUGGEST_COLUMN_INTENT_DATA, "latitude", "longitude", "warningIdentifier"});

        // A Uri with no last segment gives an empty cursor without any request.
        final String query = uri.getLastPathSegment() == null? null : uri.getLastPathSegment().toLowerCase();
        if(query == null) return searchResult;
        final RequestFuture<LocationByNameSearchRequest.Result> future = RequestFuture.newFuture();
        LocationByNameSearchRequest request = new LocationByNameSearchRequest(query, future, future);
        RequestQueueHolder.getInstance().addRequest(request);
        try{
            // Blocks the calling thread until the request answers; an error or interruption is
            // thrown here and handled by the catch below.
            LocationByNameSearchRequest.Result response = future.get();

            Uri resourceUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getContext().getPackageName());
            // Copying into a new list lets ski places follow the regular places without adding to
            // response.places.
            List<LocationByNameSearchRequest.Place> placeList = new ArrayList<>(response.places);
            placeList.addAll(response.skiPlaces);
            for(int i = 0; i < placeList.size(); i++){
                LocationByNameSearchRequest.Place place = placeList.get(i);

                Uri.Builder locationUri = Uri.parse("geoid://result").buildUpon().appendEncodedPath(place.countryCode);
                int flag = getFlagResourceId(place.countryCode);
                String flagUri = flag > 0 ? resourceUri.buildUpon()
                        .appendPath("" + flag).build().toString() : null;
                // The display name may contain HTML markup or entities; fromHtml turns it into
                // plain text, used both as the shown text and as the intent extra data.
                String displayName = Html.fromHtml(place.displayName).toString();
                searchResult.addRow(new Object[]{i, displayName, flagUri,
                        place.geoId, displayName, place.countryCode, locationUri.build().toString(),
                        place.lat, place.lon, place.warningIdentifier});
            }
        }catch(Exception e){
            // Rows added before a failure stay in the returned cursor.
            Log.e("SearchSuggProvider", "Search failed", e);
        }
        return searchResult;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private int getFlagResourceId(String country){
        // Locale.US keeps lowercasing independent of the device locale; country code "DE" gives
        // key "vlag_de".
        String key = "vlag_" + country.toLowerCase(Locale.US);
        Integer id;
        synchronized (flagCache) {
            id = flagCache.get(key);
        }
        // The lock is released between get and put, so two threads can both resolve the same key;
        // both store the same id.
        if(id == null){
            id = getContext().getResources().getIdentifier(key, "drawable",
                    getContext().getPackageName());
            synchronized (flagCache) {
                flagCache.put(key, id);
            }
        }
        return id;
    }
}
