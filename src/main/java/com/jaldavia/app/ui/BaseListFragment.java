/*
 * Wraps a ListFragment's list in a pull-to-refresh container and ties ad calls to the fragment
 * lifecycle. onCreateView nests the view built by the superclass inside a SwipeRefreshLayout
 * subclass and returns that wrapper. The fragment registers itself as the refresh listener, so
 * concrete subclasses supply onRefresh. The adState array goes to Ads on resume, pause and
 * destroy, each time after the superclass callback.
 */
package com.jaldavia.app.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.ListFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldavia.app.ads.Ads;

public abstract class BaseListFragment extends ListFragment implements SwipeRefreshLayout.OnRefreshListener {
    protected SwipeRefreshLayout refreshLayout;
    protected byte[] adState = new byte[0];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // The cast assumes the superclass returns a ViewGroup, which then becomes the only child
        // of the refresh layout.
        ViewGroup view = (ViewGroup) super.onCreateView(inflater, parent, state);

        refreshLayout = new ContainerSwipeRefreshLayout(inflater.getContext());
        refreshLayout.addView(view);
        refreshLayout.setOnRefreshListener(this);

        // The wrapper, not the list container, becomes the fragment's root view.
        return refreshLayout;
    }

    @Override
    public void onResume() {
        super.onResume();

        Ads.resumeAds(adState);
    }

    @Override
    public void onPause() {
        super.onPause();

        Ads.pauseAds(adState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Ads.destroyAds(adState);
    }

    /**
     * The inner SwipeRefreshLayout container, containing only a List view. The top of the list view will be the decisive factor when determining its swipability.
     */
    private class ContainerSwipeRefreshLayout extends SwipeRefreshLayout {
        public ContainerSwipeRefreshLayout(Context context) {
            super(context);
        }

        @Override
        public boolean canChildScrollUp() {
            // Direction -1 asks whether the list can still scroll toward its top; while it can,
            // the downward swipe scrolls the list instead of starting a refresh.
            return ViewCompat.canScrollVertically(BaseListFragment.this.getListView(), -1);
        }
    }
}
