/*
 * Answers search-suggestion queries by sending the typed text to a location-by-name search and
 * turning each returned place into one suggestion row. query builds a cursor whose columns match
 * the row arrays it adds, waits for the result through a request future, and uses getFlagResource
 * to find a country flag icon for each place. Insert, update and delete change nothing, and
 * getType reports only the suggestion MIME type.
 */
package com.jaldavia.app.views.search;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.Html;
import android.util.Log;

import androidx.collection.ArrayMap;

import com.android.volley.toolbox.RequestFuture;
import com.jaldavia.app.R;
import com.jaldavia.app.api.LocationByNameSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchSuggestionProvider extends ContentProvider {

	public static final Uri CONTENT_URI = Uri.parse("content://com.jaldavia.flash.search");
	/**
	 * Maps drawable names to resource ids for every provider instance; access is synchronized on
	 * the map because provider queries can run on several threads.
	 */
	private static final ArrayMap flagCache = new ArrayMap(256);

	/**
	 * Builds a name such as vlag_nl from country code NL and resolves it as a drawable.
	 * getIdentifier returns 0 when no such drawable exists, and that 0 is cached too, so a missing
	 * flag is not looked up again.
	 */
	private int getFlagResource(String countryCode) {
		String resName = "vlag_" + countryCode.toLowerCase(Locale.US);

		// cache the lookup so it can be reused
		synchronized(flagCache) {
			Integer resId = (Integer)flagCache.get(resName);
			if(resId == null) {
				resId = getContext().getResources().getIdentifier(resName, "drawable", getContext().getPackageName());
				flagCache.put(resName, resId);
			}
			return resId;
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The column order here must match the order of values in addRow below; the extra named
		// columns carry the data that the search fragment reads back when a suggestion is clicked.
		MatrixCursor c = new MatrixCursor(new String[]{
			BaseColumns._ID,
			SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_ICON_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
			SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA,
			"countryCode",
			SearchManager.SUGGEST_COLUMN_INTENT_DATA,
			"latitude",
			"longitude",
			"warningIdentifier",
			SearchManager.SUGGEST_COLUMN_ICON_2
		});

		// With no last path segment there is no query text, so an empty cursor is returned.
		if(uri.getLastPathSegment() == null) {
			return c;
		}

		String query = uri.getLastPathSegment().toLowerCase();
		RequestFuture<LocationByNameSearchRequest.Result> future = RequestFuture.newFuture();
		LocationByNameSearchRequest request = new LocationByNameSearchRequest(query, future, future);
		GlobalRequestQueue.get().add(request);

		try {
			// Blocks this thread until the request completes or fails; a failure arrives as an
			// exception and is caught below.
			LocationByNameSearchRequest.Result response = future.get();
			Uri prefixUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getContext().getPackageName());
			String defaultIcon = prefixUri.buildUpon().appendPath(String.valueOf(R.drawable.ic_place)).build().toString();
			// Regular places come first and ski places after them, so an index at or past
			// response.places.size() marks a ski place.
			List<LocationByNameSearchRequest.Place> places = new ArrayList<>(response.places);
			places.addAll(response.skiPlaces);
			for(int i = 0; i < places.size(); i++) {
				LocationByNameSearchRequest.Place place = places.get(i);
				Uri.Builder builder = Uri.parse("geoid://result").buildUpon().appendEncodedPath(place.countryCode);
				int flagId = getFlagResource(place.countryCode);
				String flagUri = null;
				// A flag id of 0 means no drawable was found, so the icon column stays null.
				if(flagId > 0) {
					flagUri = prefixUri.buildUpon().appendPath(String.valueOf(flagId)).build().toString();
				}
				// the ski places follow the regular places and get the second icon
				String skiIcon = i >= response.places.size() ? defaultIcon : null;
				// one row per search result, holding all the values of that result
				String label = Html.fromHtml(place.displayName).toString();
				c.addRow(new Object[]{
					i,
					label,
					flagUri,
					place.geoId,
					label,
					place.countryCode,
					builder.build().toString(),
					place.lat,
					place.lon,
					place.warningIdentifier,
					skiIcon
				});
			}
		} catch(Exception e) {
			// A failure is only logged, and the rows added before it, possibly none, are still
			// returned.
			Log.e("SearchSuggProvider", "Search failed", e);
		}

		return c;
	}
}
