/*
 * Shows two sets of channel images, "current" and "extremes", in one ViewPager, with a toolbar
 * text button that switches between them. onCreate reads the show_current and sub_type extras and
 * queues two ChannelRequests at once, one for each listener. Each listener builds its own adapter
 * and calls showPagerFor. showPagerFor installs an adapter only when it matches showCurrent and
 * already exists, so the visible mode appears as soon as its own response lands, whatever the
 * order. onResume rebuilds the loaded pages and uses a one-shot subscription listener to add or
 * remove the banner ad.
 */
package com.jaldavia.app.views;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.jaldavia.shared.AnalyticsTracker;
import app.ui.binding.PagerLayoutBinding;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.subscription.SubscriptionManager;
import app.subscription.SubscriptionState;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.ChannelRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.ChannelResponse;
import com.jaldavia.app.views.base.BaseActivity;
import com.rd.PageIndicatorView;

import java.util.List;

import logging.Logger;
import com.jaldavia.app.R;

public class CurrentAndExtremesActivity extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private PageIndicatorView pageIndicator;
    private LinearLayout adContainer;
    /**
     * Passed to every ad view this activity creates in onResume.
     */
    private Object adsLock = new Object();
    private TextView toggleButton;

    /**
     * True shows the current items; it defaults to true when the extra is absent and is flipped by
     * the toggle button.
     */
    private boolean showCurrent;
    /**
     * Subtype name whose page should open first; null means no page is preselected.
     */
    private String subType;

    /**
     * Both adapters stay null until their response arrives, and showPagerFor returns early while
     * the one it needs is still null.
     */
    ChannelItemPagerAdapter currentAdapter;
    ChannelItemPagerAdapter extremesAdapter;

    private Response.ErrorListener errorListener = error -> logVolleyError(error);

    private static void logVolleyError(VolleyError error) {
        Logger.error(error, "Error getting current/extremes: %s", error.getMessage());
    }
    private Response.Listener<ChannelResponse> currentListener = new Response.Listener<ChannelResponse>() {
        public void handleCurrent(ChannelResponse currentItems) {
            List<ChannelResponse.Item> currentChannelItems = currentItems.map.currentItems;
            currentAdapter = new ChannelItemPagerAdapter(currentChannelItems);
            // A value of -1 tells showPagerFor not to move the pager; an index is only looked up
            // when current is the mode on screen.
            int subTypeIndex = -1;
            if(showCurrent) {
                subTypeIndex = findSubtypeIndex(currentChannelItems);
            }
            showPagerFor(toggleButton, subTypeIndex);
        }

        @Override
        public void onResponse(ChannelResponse response) {
            handleCurrent(response);
        }
    };

    private Response.Listener<ChannelResponse> extremesListener = new Response.Listener<ChannelResponse>() {
        public void handleExtremes(ChannelResponse extremesItems) {
            List<ChannelResponse.Item> extremesChannelItems = extremesItems.map.extremesItems;
            extremesAdapter = new ChannelItemPagerAdapter(extremesChannelItems);
            int subTypeIndex = -1;
            // Mirrors the current listener: the subtype page is only sought when extremes is the
            // mode shown.
            if(!showCurrent) {
                subTypeIndex = findSubtypeIndex(extremesChannelItems);
            }
            showPagerFor(toggleButton, subTypeIndex);
        }

        @Override
        public void onResponse(ChannelResponse response) {
            handleExtremes(response);
        }
    };

    private PagerLayoutBinding binding;

    private void onToggleButtonClick(View view) {
        toggleMode(view);
    }

    private void toggleMode(View view) {
        // The flip sticks even if the target adapter has not arrived yet; the matching listener
        // installs it later through showPagerFor.
        showCurrent = !showCurrent;
        updateToggleView((TextView) view);
    }

    private void updateToggleView(TextView toggleButton) {
        // Passes no subtype index, so a manual switch never jumps to the preselected page.
        showPagerFor(toggleButton, -1);
    }

    /**
     * Comparing adapters by identity makes repeat calls no-ops, so the title, button label and
     * screen view change only on a real swap. A missing adapter returns before the indicator is
     * touched.
     */
    private void showPagerFor(TextView toggleButton, int subTypeIndex) {
        if(!showCurrent && viewPager.getAdapter() != extremesAdapter) {
            if(extremesAdapter == null) {
                return;
            }
            viewPager.setAdapter(extremesAdapter);
            toolbar.setTitle(R.string.actual_title_extremes);
            toggleButton.setText(R.string.actual_toggle_to_current);
            // The subtype page is applied only right after setAdapter, on the first showing of
            // that mode.
            if(subTypeIndex >= 0) {
                viewPager.setCurrentItem(subTypeIndex);
            }
            AnalyticsTracker.INSTANCE.trackScreenView(CurrentAndExtremesActivity.class.getSimpleName(), "/actueel/extremen/");
        } else if(showCurrent && viewPager.getAdapter() != currentAdapter) {
            if(currentAdapter == null) {
                return;
            }
            viewPager.setAdapter(currentAdapter);
            toolbar.setTitle(R.string.actual_title_current);
            toggleButton.setText(R.string.actual_toggle_to_extremes);
            if(subTypeIndex >= 0) {
                viewPager.setCurrentItem(subTypeIndex);
            }
            AnalyticsTracker.INSTANCE.trackScreenView(CurrentAndExtremesActivity.class.getSimpleName(), "/actueel/");
        }
        // Rebinds the indicator after any swap so its dot count follows the adapter now installed.
        if(viewPager.getAdapter() != null) {
            pageIndicator.setViewPager(viewPager);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = PagerLayoutBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar;
        viewPager = binding.viewPager;
        pageIndicator = binding.pageIndicator;
        adContainer = binding.contentLayout;
        toggleButton = binding.titleView;
        toggleButton.setOnClickListener(view -> onToggleButtonClick(view));

        showCurrent = getIntent().getBooleanExtra("show_current", true);
        subType = getIntent().getStringExtra("sub_type");

        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        // Starts on the current title; showPagerFor replaces it with the extremes title once that
        // adapter is installed.
        supportActionBar.setTitle(R.string.actual_title_current);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        // The two requests run independently and may answer in either order, which is why each
        // listener checks showCurrent.
        GlobalRequestQueue.get().add(new ChannelRequest(false, currentListener, errorListener));
        GlobalRequestQueue.get().add(new ChannelRequest(true, extremesListener, errorListener));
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

        // Still null if no response has arrived yet, for example on the first resume.
        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter != null) {
            // Rebuilds all pages, as the adapter reports every item as POSITION_NONE
            adapter.notifyDataSetChanged();
        }

        SubscriptionManager.INSTANCE.addSubscriptionListener(new SubscriptionManager.SubscriptionStateListener() {
            @Override
            public void onStateChanged(SubscriptionState state) {
                if (state == SubscriptionState.SUBSCRIPTION) {
                    // Views are cleared in both branches, so repeated resumes never stack more
                    // than one ad.
                    adContainer.removeAllViews();
                } else if (state == SubscriptionState.FREE_USER) {
                    adContainer.removeAllViews();
                    adContainer.addView(Ads.createAdViewForZoneRes(CurrentAndExtremesActivity.this,
                            Ads.createAdRequestWithoutContentUrl(CurrentAndExtremesActivity.this, Ads.TargetZone.WEERPLAZA_OTHER, null, null),
                            adContainer,
                            R.string.zone_actual_atf,
                            adsLock));
                }
                // The listener removes itself after its first callback, so each onResume triggers
                // exactly one ad update.
                SubscriptionManager.INSTANCE.removeSubscriptionListener(this);
            }
        });
    }

    @Override
    protected String screenName() {
        return "actueel";
    }

    /**
     * Returns the index of the first item whose subtype equals subType, or -1 when none match or
     * subType is null; with subType "b" and subtypes a, b, b it returns 1.
     */
    protected int findSubtypeIndex(List<ChannelResponse.Item> items) {
        if(subType == null) {
            return -1;
        }
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).subtype.equals(subType)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Builds one ImageView per channel item. Glide loads each image with disk and memory caching
     * off, so every rebuild fetches the image again. getItemPosition returning POSITION_NONE makes
     * notifyDataSetChanged destroy and recreate every page.
     */
    private class ChannelItemPagerAdapter extends PagerAdapter {

        private final List<ChannelResponse.Item> items;

        public ChannelItemPagerAdapter(List<ChannelResponse.Item> items) {
            this.items = items;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // Top-aligned, and adjustViewBounds lets the height follow the image's aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            imageView.setAdjustViewBounds(true);
            Glide.with(container.getContext())
                    .load(GlobalRequestQueue.rewrite(items.get(position).url))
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
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // whole check.
            return view == object;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
}
