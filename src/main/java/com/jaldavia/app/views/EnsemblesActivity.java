/*
 * Lists the ensembles returned by EnsemblesRequest in a RecyclerView, and a tapped row opens
 * EnsembleDetailActivity. A selected_ensemble model key can open a detail screen by itself once
 * the list arrives. It is cleared after that one use, as is selected_region after its first
 * hand-off. Both survive recreation through saved state, so a pending automatic open is neither
 * lost nor repeated. The request is tagged with the activity and cancelled in onDestroy.
 */
package com.jaldavia.app.views;

import com.bumptech.glide.Glide;

import databinding.EnsembleItemBinding;
import app.ui.binding.RecyclerToolbarBinding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.api.EnsemblesRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.model.Ensemble;
import com.jaldavia.app.views.base.BaseActivity;

import logging.Logger;
import com.jaldavia.app.R;

public class EnsemblesActivity extends BaseActivity {

    Toolbar toolbar;
    RecyclerView recyclerView;
    /**
     * Model key to open automatically when the list arrives; null means nothing is pending.
     */
    private String selectedEnsemble;
    /**
     * Passed to only the first detail screen opened, then cleared, so later taps send no region.
     */
    private String selectedRegion;

    private Response.ErrorListener errorListener = error -> logVolleyError(error);

    private static void logVolleyError(VolleyError error) {
        Logger.error(error, "Error getting ensembles: %s", error.getMessage());
    }

    private Response.Listener<Ensemble[]> ensemblesListener = new Response.Listener<Ensemble[]>() {
        public void handleEnsembles(Ensemble[] ensembles) {
            recyclerView.setAdapter(new EnsembleListAdapter(ensembles));
            Ensemble ensemble = findSelectedEnsemble(ensembles);
            if (ensemble != null) {
                // Cleared before starting, so a later response or a recreated activity does not
                // open the same detail again.
                selectedEnsemble = null;
                startDetailActivity(ensemble);
            }
        }

        @Override
        public void onResponse(Ensemble[] response) {
            handleEnsembles(response);
        }
    };

    private void startDetailActivity(Ensemble ensemble) {
        startActivity(new Intent(this, EnsembleDetailActivity.class)
                .putExtra("item", ensemble)
                .putExtra("selected_region", selectedRegion));
        selectedRegion = null;
    }

    private RecyclerToolbarBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = RecyclerToolbarBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        this.toolbar = binding.toolbar;
        this.recyclerView = binding.recyclerView;

        // Saved state takes precedence over the intent, so a selection already used stays used
        // after recreation.
        if (savedInstanceState != null) {
            selectedEnsemble = savedInstanceState.getString("selected_ensemble");
            selectedRegion = savedInstanceState.getString("selected_region");
        } else {
            selectedEnsemble = getIntent().getStringExtra("selected_ensemble");
            selectedRegion = getIntent().getStringExtra("selected_region");
        }

        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        supportActionBar.setTitle(R.string.ensembles);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        EnsemblesRequest ensemblesRequest = new EnsemblesRequest(ensemblesListener, errorListener);
        // The tag lets onDestroy cancel this request through cancelAll.
        ensemblesRequest.setTag(this);
        GlobalRequestQueue.get().add(ensemblesRequest);
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super so a late response is not delivered to this destroyed activity.
        GlobalRequestQueue.get().cancelAll(this);
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selected_ensemble", selectedEnsemble);
        outState.putString("selected_region", selectedRegion);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected String screenName() {
        return "15daagse";
    }

    /**
     * Returns the first ensemble whose modelKey equals selectedEnsemble, or null when nothing is
     * pending or nothing matches.
     */
    protected Ensemble findSelectedEnsemble(Ensemble[] ensembles) {
        if(selectedEnsemble == null) {
            return null;
        }
        for(Ensemble ensemble : ensembles) {
            if (ensemble.modelKey.equals(selectedEnsemble)) {
                return ensemble;
            }
        }
        return null;
    }

    public class EnsembleListAdapter extends RecyclerView.Adapter {
        private final Ensemble[] ensembles;

        public EnsembleListAdapter(Ensemble[] ensembles) {
            this.ensembles = ensembles;
        }

        public void bindItem(EnsembleViewHolder ensembleViewHolder, int position) {
            // Icons load through Glide's default caching, unlike the detail graphs, after the URL
            // passes through GlobalRequestQueue.rewrite.
            Glide.with(ensembleViewHolder.itemView.getContext())
                    .load(GlobalRequestQueue.rewrite(ensembles[position].icon))
                    .into(ensembleViewHolder.iconView);
            ensembleViewHolder.modelText.setText(ensembles[position].model);
            ensembleViewHolder.titleText.setText(ensembles[position].title);
        }

        @Override
        public EnsembleListAdapter.EnsembleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new EnsembleViewHolder(EnsembleItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false));
        }

        @Override
        public int getItemCount() {
            return ensembles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((EnsembleViewHolder) holder, position);
        }

        public class EnsembleViewHolder extends RecyclerView.ViewHolder {

            protected TextView modelText;
            protected TextView titleText;
            protected ImageView iconView;

            public EnsembleViewHolder(EnsembleItemBinding binding) {
                super(binding.getRoot());
                this.modelText = binding.modelText;
                this.titleText = binding.titleText;
                this.iconView = binding.iconView;

                // The listener is attached once per holder, and the row is looked up at click
                // time, so a recycled holder opens the ensemble it currently shows.
                itemView.setOnClickListener(view -> onItemClick(view));
            }

            private void onItemClick(View view) {
                startDetailActivity(ensembles[getAdapterPosition()]);
            }
        }
    }
}
