/*
 * Shows place suggestions for the text typed into an action-bar SearchView. The query field is
 * shared: onQueryTextChange writes it, and buildQueryUri reads it whenever the loader creates a
 * CursorLoader, whose cursor onLoadFinished swaps into the adapter. Tapping a row copies its id,
 * name, country and coordinates into a JaldaViaLocation for the host.
 */
package com.jaldavia.app.search;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldavia.app.R;
import com.jaldavia.app.location.JaldaViaLocation;

import java.util.Locale;

/**
 * Live place picker. Every query text change requests loader 0 again, and a tapped row is handed
 * to SelectPlaceActivity as a JaldaViaLocation.
 */
public class SelectPlaceFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private CursorAdapter adapter;
    /**
     * Latest text from the SearchView. It starts non-null so buildQueryUri has a segment to append
     * before anything is typed.
     */
    private String query = "";

    public SelectPlaceFragment() {
        e(true);
    }

    @Override
    public void b(final Bundle savedInstanceState) {
        super.b(savedInstanceState);
    }

    @Override
    public void d(final Bundle savedInstanceState) {
        super.d(savedInstanceState);

        // Created with no cursor, so rows appear only after onLoadFinished swaps in a result.
        adapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
                final LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(R.layout.search_result, parent, false);
            }

            @Override
            public void bindView(final View listItem, final Context context,
                                 final Cursor cursor) {
                // The search_result layout's root must be a TextView for this cast.
                TextView view = (TextView) listItem;

                String place = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));

                String icon = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_ICON_1));

                // the icon URI ends with the drawable resource id
                final int iconId = icon == null
                        ? 0
                        : (int) ContentUris.parseId(Uri.parse(icon));
                // An icon id of 0, from a null icon column, leaves the row with no left drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(
                        iconId == 0 ? null : context.getResources().getDrawable(iconId), null, null, null);
                view.setText(place);
            }
        };

        setListAdapter(adapter);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI captures query as it is at this moment, so a loader built before typing searches
        // with the initial value.
        Loader<Cursor> cursorLoader =
                new CursorLoader(
                        getActivity(), buildQueryUri(),
                        null, null, null, null);

        return cursorLoader;
    }

    /**
     * Build the {@link Uri} used to query the
     * {@link SearchSuggestionProvider} for a search query.
     *
     * @return uri a complete uri to request suggestions based on the given search
     */
    private Uri buildQueryUri() {
        Uri uri = SearchSuggestionProvider.CONTENT_URI.buildUpon()
                .appendPath(query)
                .build();
        return uri;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setDrawSelectorOnTop(true);
        getListView().setSelector(R.drawable.list_selector);
        getListView().setOnItemClickListener(this);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        setEmptyText(getString(R.string.no_search_results));
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The adapter returns its cursor moved to row i, so the column reads below come from the
        // tapped row.
        Cursor cursor = (Cursor) adapter.getItem(i);
        String id = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        String name = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        String country = cursor.getString(cursor.getColumnIndex("countryCode"));

        JaldaViaLocation location = new JaldaViaLocation();
        location.id = id;
        location.name = name;
        // Locale.US keeps the lowercase conversion independent of the device locale.
        location.countryCode = country.toLowerCase(Locale.US);

        // Unlike SearchFragment, this also reads the coordinates, so the host receives a complete
        // location.
        location.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
        location.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));

        // The cast requires the host to be SelectPlaceActivity; any other host throws
        // ClassCastException here.
        SelectPlaceActivity activity = (SelectPlaceActivity) getActivity();
        activity.selectLocation(location);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.select_place, menu);

        // The search item's action view from the select_place menu is the SearchView configured
        // below.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
        // Not iconified by default, so the field is shown expanded and ready for input.
        searchView.setIconifiedByDefault(false);
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            // Returning true overrides the default close behaviour, so the field is neither
            // cleared nor collapsed.
            @Override
            public boolean onClose() {
                return true;
            }

        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            // Returning true marks the submit as handled, so the SearchView performs no default
            // search action.
            @Override
            public boolean onQueryTextSubmit(String query) {
                // results are already updated while typing
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // The field is written before the loader call because buildQueryUri reads it when
                // the new loader is created.
                query = newText;
                getLoaderManager().b(0, null, SelectPlaceFragment.this);
                return true;
            }

        });
        searchView.setQueryHint(getString(R.string.search_hint));
        // Focus goes to the field so typing can start as soon as the menu appears.
        searchView.requestFocus();

    }
}
