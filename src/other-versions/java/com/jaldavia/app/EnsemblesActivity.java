/*
 * Lists ensemble forecasts fetched over the network and opens a detail screen for the chosen one.
 * onCreate reads an optional preselected ensemble key and region from the saved state or the
 * launching intent, then queues an EnsemblesRequest. When the response arrives, the list is
 * filled, and if an item's modelKey matches the preselected key, its detail opens at once. The key
 * is cleared after that automatic opening and the region after any opening, so each applies once.
 * onSaveInstanceState carries whatever remains across recreation, and onDestroy cancels the
 * request.
 */
package com.jaldavia.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.jaldavia.app.api.EnsemblesRequest;
import com.jaldavia.app.databinding.EnsembleItemBinding;
import com.jaldavia.app.databinding.EnsemblesBinding;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.app.network.RequestQueueHolder;

import e.a.a.i_2;
import timber.log.Timber;

public class EnsemblesActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Model key to open automatically after loading; null once used or when none was given.
     */
    private String selectedEnsemble;
    /**
     * Forwarded to the detail screen only with the next opening.
     */
    private String selectedRegion;
    private EnsemblesBinding binding;
    private EnsemblesRequest request;

    /**
     * Failures are only logged, and the list stays empty.
     */
    private Response.ErrorListener errorListener = error -> Timber.e(error, "Error getting ensembles: %s",
            error.getMessage());

    private Response.Listener<Ensemble[]> responseListener = new Response.Listener<Ensemble[]>() {
        @Override
        public void onResponse(Ensemble[] ensembles) {
            recyclerView.setAdapter(new EnsembleAdapter(ensembles));

            final Ensemble ensembleForRegion = findSelectedEnsemble(ensembles);
            if (ensembleForRegion != null) {
                // Cleared before opening so that a later response, such as one after recreation,
                // does not open the same detail again.
                selectedEnsemble = null;
                openDetail(ensembleForRegion);
            }
        }
    };

    private void openDetail(Ensemble item) {
        startActivity(new Intent(this, EnsembleDetailActivity.class)
                .putExtra("item", item)
                .putExtra("selected_region", selectedRegion));
        // Cleared so that later openings, such as a manual tap, pass a null region.
        selectedRegion = null;
    }

    @Override
    protected String getPageName() {
        return "15daagse";
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        binding = EnsemblesBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        toolbar = binding.toolbar;
        recyclerView = binding.recyclerView;
    
        // Saved state wins over the intent, so a value already consumed and saved as null stays
        // consumed after recreation.
        selectedEnsemble = state != null ? state.getString("selected_ensemble")
                : getIntent().getStringExtra("selected_ensemble");
        selectedRegion = state != null ? state.getString("selected_region")
                : getIntent().getStringExtra("selected_region");

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.ensembles);
        actionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The request is queued on every onCreate, including recreation after rotation. The
        // selection is restored from the saved state on recreation.
        request = new EnsemblesRequest(responseListener, errorListener);
        RequestQueueHolder.getInstance().add(request);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_ensemble", selectedEnsemble);
        outState.putString("selected_region", selectedRegion);
    }

    @Override
    protected void onDestroy() {
        // Null only if onCreate never reached the request. Cancelling keeps Volley from delivering
        // the response to a destroyed activity.
        if (request != null) {
            request.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation just closes this screen. The method then still falls through to
                // the superclass.
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scans linearly by modelKey and returns the first match. Returns null when no key is pending
     * or when no item matches.
     */
    protected Ensemble findSelectedEnsemble(Ensemble[] items) {
        if (selectedEnsemble == null) {
            return null;
        }

        for (Ensemble item : items) {
            if (item.modelKey.equals(selectedEnsemble)) {
                return item;
            }
        }

        return null;
    }

    public class EnsembleAdapter extends RecyclerView.Adapter<EnsembleAdapter.EnsembleViewHolder> {
        /**
         * Held as given; the list changes only when a new adapter is set.
         */
        private final Ensemble[] ensembles;

        public EnsembleAdapter(Ensemble[] ensembles) {
            this.ensembles = ensembles;
        }

        @Override
        public void onBindViewHolder(EnsembleViewHolder holder, int position) {
            int p = position;

            i_2.u(holder.itemView.getContext())
                    .q(ensembles[p].icon)
                    .p(holder.iconView);
            holder.modelView.setText(ensembles[p].model);
            holder.titleView.setText(ensembles[p].title);
        }

        @Override
        public EnsembleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            EnsembleItemBinding binding = EnsembleItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
            return new EnsembleViewHolder(binding);
        }

        @Override
        public int getItemCount() {
            return ensembles.length;
        }

        /**
         * Lets the view holder reach the enclosing activity's private openDetail.
         */
        final EnsemblesActivity getActivity() {
            return EnsemblesActivity.this;
        }

        public class EnsembleViewHolder extends RecyclerView.ViewHolder {
            protected TextView modelView;
            protected TextView titleView;
            protected ImageView iconView;

            public EnsembleViewHolder(EnsembleItemBinding binding) {
                super(binding.getRoot());

                modelView = binding.model;
                titleView = binding.title;
                iconView = binding.icon;
                itemView.setOnClickListener(this::onItemClick);
            }

            private void onItemClick(View item) {
                // getAdapterPosition reads the holder's position at tap time rather than at bind
                // time, so the tapped row's ensemble is opened.
                getActivity().openDetail(ensembles[getAdapterPosition()]);
            }
        }
    }
}
