/*
 * Shows one ensemble's graphs for a chosen location, one graph element per page. The Ensemble
 * arrives in the "item" extra, and only the locations of its first region are used. selectLocation
 * installs a fresh ElementPagerAdapter built for that location's code, sets the titles, resets the
 * caption to graph 0 and records a screen view. A dialog lets the user pick another location. The
 * location index and graph page are saved and restored across recreation.
 */
package com.jaldavia.app.views;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.jaldavia.shared.AnalyticsTracker;
import app.ui.binding.ExpandedPagerBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.Ensemble;
import com.rd.PageIndicatorView;

import java.util.List;
import com.jaldavia.app.R;

public class EnsembleDetailActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private TextView subtitleText;
    private TextView modelText;
    /**
     * Index into locations; it is written by selectLocation and saved in onSaveInstanceState.
     */
    private int currentLocationIndex = 0;

    private ExpandedPagerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ExpandedPagerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        viewPager = binding.viewPager;
        modelText = binding.captionView;
        pageIndicator = binding.pageIndicator;
        subtitleText = binding.headerTitleView;
        // Keeps the caption and currentGraphPosition in step with whichever page is shown.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTitle(position);
            }
        });
        regionButton = binding.subtitleView;
        regionButton.setOnClickListener(view -> onRegionButtonClick(view));

        ensemble = (Ensemble) getIntent().getSerializableExtra("item");
        // Only the first region's locations are ever offered or selected.
        locations = ensemble.regions.get(0).locations;

        setSupportActionBar(binding.toolbar);

        if (savedInstanceState != null) {
            currentLocationIndex = savedInstanceState.getInt("current_location");
            // selectLocation resets the graph position, so keep the saved one aside
            int graphPosition = savedInstanceState.getInt("current_graph_position");
            selectLocation(currentLocationIndex);
            // Setting a non-zero page on the new adapter fires onPageSelected, which puts back the
            // caption and saved position.
            viewPager.setCurrentItem(graphPosition);
        } else {
            String location = getIntent().getStringExtra("selected_region");
            if (location == null) {
                location = "midden";
            }
            // The loop does not stop at a match, so with several case-insensitive matches the last
            // one wins, and each match rebuilds the adapter and tracks a screen view.
            for (int i = 0; i < locations.size(); i++) {
                if (locations.get(i).name.equalsIgnoreCase(location)) {
                    selectLocation(i);
                }
            }
            // No name matched: the first location, so the pager always has an adapter.
            if (viewPager.getAdapter() == null) {
                selectLocation(0);
            }
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        pageIndicator.setViewPager(viewPager);

        // Guarded because the binding can leave this view null.
        if (subtitleText != null) {
            subtitleText.setText(getString(R.string.ensemble_detail_title, ensemble.model));
        }
    }

    private void onRegionButtonClick(View view) {
        showRegionDialog();
    }

    private void onRegionSelected(DialogInterface dialogInterface, int i) {
        // The dialog lists locations in the same order, so the clicked index is a valid index into
        // locations.
        selectLocation(i);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds all pages, as the adapter reports every item as POSITION_NONE
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("current_location", currentLocationIndex);
        outState.putInt("current_graph_position", currentGraphPosition);
    }

    /**
     * Turns the model name into a link token and the location name into a lowercase token, then
     * tracks a screen view. Model "gfs" with location "Midden" gives type=gens and r=midden.
     * "Noord(oost)" becomes "noordoost", and any unlisted model passes through unchanged.
     */
    private void updateSourceLink() {
        Ensemble.Location location = locations.get(currentLocationIndex);
        String modelLinkToken;
        switch (ensemble.model) {
            case "ecmwf":
                modelLinkToken  = "eps";
                break;
            case "gfs":
                modelLinkToken = "gens";
                break;
            case "gfs en ecmwf":
                modelLinkToken = "both";
                break;
            case "ecmwf-expert":
                modelLinkToken = "eps_pluim";
                break;
            case "gfs-expert":
                modelLinkToken = "gens_pluim";
                break;
            case "gfs en ecmwf expert":
                modelLinkToken = "both_pluim";
                break;
            default:
                modelLinkToken = ensemble.model;
        }
        String locationLinkToken = location.name.equals("Noord(oost)") ? "noordoost" : location.name.toLowerCase();
        AnalyticsTracker.INSTANCE.trackScreenView(EnsembleDetailActivity.class.getSimpleName(), "/15daagse/?type=" + modelLinkToken + "&r=" + locationLinkToken);
    }

    private Ensemble ensemble;
    private List<Ensemble.Location> locations;
    private View regionButton;
    private int currentGraphPosition = 0;

    /**
     * Records the page for saved state. The caption goes into the caption view in portrait, and
     * into the action bar in other orientations, because portrait keeps the location name in the
     * action bar.
     */
    private void updateTitle(int position) {
        currentGraphPosition = position;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            modelText.setText(getString(R.string.ensemble_caption, ensemble.model, ensemble.elements.get(position).name));
        } else {
            getSupportActionBar().setTitle(getString(R.string.ensemble_caption, ensemble.model, ensemble.elements.get(position).name));
        }
    }

    private void showRegionDialog() {
        // The dialog shows each location using its toString text.
        ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.select_dialog_singlechoice, locations);

        new AlertDialog.Builder(this)
                .setAdapter(adapter, (dialog, which) -> onRegionSelected(dialog, which))
                .show();
    }

    private void selectLocation(int position) {
        currentLocationIndex = position;
        Ensemble.Location location = locations.get(position);
        // A new adapter restarts the pager, so updateTitle(0) below brings the caption and
        // currentGraphPosition back to the first graph.
        viewPager.setAdapter(new ElementPagerAdapter(ensemble.elements, location.code));

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            getSupportActionBar().setTitle(getString(R.string.ensemble_location_title, location.name));
        }
        updateTitle(0);
        updateSourceLink();
    }

    /**
     * Fills each element's link template by replacing "{code}" with the location code, so a link
     * ending "{code}.png" with code "x1" loads "x1.png". Caching is off and every item reports
     * POSITION_NONE, so notifyDataSetChanged reloads every graph.
     */
    private class ElementPagerAdapter extends PagerAdapter {

        private final List<Ensemble.Element> elements;
        private final String locationCode;

        public ElementPagerAdapter(List<Ensemble.Element> elements, String locationCode) {
            this.elements = elements;
            this.locationCode = locationCode;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Centered without adjustViewBounds, unlike the channel pager, so the view keeps its
            // own bounds.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(container.getContext())
                    .load(GlobalRequestQueue.rewrite(elements.get(position).link.replace("{code}", locationCode)))
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(imageView);
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return elements.size();
        }
    }
}
