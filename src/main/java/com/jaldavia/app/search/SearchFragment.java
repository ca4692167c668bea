/*
 * Lists place suggestions for the query carried in the hosting activity's intent.
 * onActivityCreated sets a cursor adapter and starts loader 0, whose CursorLoader queries
 * SearchSuggestionProvider. onLoadFinished and onLoaderReset swap its cursor in and out. A tapped
 * row opens LocationDetailActivity with that row's id, name and country, then finishes the host.
 */
package com.jaldavia.app.search;

import android.app.SearchManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.jaldavia.app.R;
import com.jaldavia.app.localweather.LocationDetailActivity;
import com.jaldavia.app.views.search.SearchSuggestionProvider;

import java.util.Locale;

public class SearchFragment extends ListFragment implements
        LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {

    private CursorAdapter adapter;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created with no cursor, so rows appear only once onLoadFinished swaps in the loader's
        // result.
        adapter = new CursorAdapter(getActivity(), null, 0) {
            @Override
            public View newView(final Context context,
                    final Cursor cursor,
                    final ViewGroup parent) {
                // The search_result layout's root must be a TextView, because bindView casts the
                // row view to one.
                return LayoutInflater.from(context).inflate(R.layout.search_result, parent, false);
            }

            @Override
            public void bindView(final View listItem,
                    final Context context,
                    final Cursor cursor) {
                TextView view = (TextView) listItem;

                String place = cursor.getString(cursor.getColumnIndex(
                        SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));

                String icon = cursor.getString(cursor.getColumnIndex(SearchManager
                        .SUGGEST_COLUMN_ICON_1));

                // the icon URI ends with the drawable resource id
                final int iconId = icon == null
                        ? 0
                        : (int) ContentUris.parseId(Uri.parse(icon));
                // An icon id of 0, from a null icon column, leaves the row without a left
                // drawable.
                view.setCompoundDrawablesWithIntrinsicBounds(iconId == 0 ? null : context.getResources().getDrawable(iconId),
                        null,
                        null,
                        null);
                view.setText(place);
            }
        };

        setListAdapter(adapter);
        // initLoader reuses an existing loader with id 0 on the activity's manager, so a recreated
        // fragment reconnects to it rather than querying again.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(getActivity(), buildQueryUri(), null, null, null, null);
    }

    /**
     * Build the {@link Uri} used to query the {@link SearchSuggestionProvider} for a search query.
     *
     * @return uri a complete uri to request suggestions based on the given search
     */
    private Uri buildQueryUri() {
        // The query comes from the activity's intent, not from fragment arguments, so the fragment
        // depends on being hosted by an activity started with SearchManager.QUERY.
        String query = getActivity().getIntent().getStringExtra(SearchManager.QUERY);
        return SearchSuggestionProvider.CONTENT_URI.buildUpon()
                .appendPath(query)
                .build();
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
        // The empty text is set only after a load finishes, so it is not shown while the first
        // query is still running.
        setEmptyText(getString(R.string.no_search_results));
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        adapter.swapCursor(null);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {
        // The adapter returns its cursor moved to row position.
        Cursor cursor = (Cursor) adapter.getItem(position);
        String id = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        String name = cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        String country = cursor.getString(cursor.getColumnIndex("countryCode"));

        Intent intent = new Intent(getActivity(), LocationDetailActivity.class);
        // These extra keys are the same ones SearchableActivity sends, so LocationDetailActivity
        // gets the same shape from both paths.
        intent.putExtra("geo_id", id);
        intent.putExtra("name", name);
        // Locale.US keeps the lowercase conversion independent of the device locale, for example
        // the Turkish dotless i.
        intent.putExtra("country_code", country.toLowerCase(Locale.US));
        // Finishing the host afterwards removes the results screen from the back stack.
        startActivity(intent);

        // finish the hosting activity
        getActivity().finish();
    }
}
