/*
 * Handles a search launch in one of two ways. A data URI means a suggestion was picked, so it
 * forwards straight to LocationDetailActivity and finishes. Otherwise it shows SearchFragment for
 * the typed query.
 */
package com.jaldavia.app.search;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaldavia.app.views.base.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.localweather.LocationDetailActivity;

import java.util.Locale;

public class SearchableActivity extends BaseActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        Uri data = getIntent().getData();
        if (data != null) {
            // The URI path holds the country first and the id last, so a path /fr/42 gives country
            // fr and id 42.
            String id = data.getLastPathSegment();
            String country = data.getPathSegments().get(0);

            Intent suggestionIntent = new Intent(this, LocationDetailActivity.class);
            suggestionIntent.putExtra("geo_id", id);
            suggestionIntent.putExtra("name", getIntent().getStringExtra(SearchManager.EXTRA_DATA_KEY));
            suggestionIntent.putExtra("country_code", country.toLowerCase(Locale.US));
            suggestionIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);

            setResult(Activity.RESULT_OK);
            startActivity(suggestionIntent);
            finish();
            return;
        }

        // The fragment is only added on first creation, because after recreation the fragment
        // manager restores the existing one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, new SearchFragment(), null)
                    .commit();
        }
    }

}
