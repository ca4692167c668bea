/*
 * Determines the user's region once, stores it as a preference, then restarts the app through its
 * launch intent. After location permission is requested, checkLocation chooses between a
 * location-based lookup and an immediate fallback to the device language. The user may also pick a
 * region from a list and confirm it in a dialog. Every path ends in saveRegion, which cancels this
 * activity's tagged lookups and finishes. onPause removes the delayed fallback and any pending
 * lookups, so nothing is saved after the screen has gone.
 */
package com.jaldavia.app;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greysonparrelli.permiso.PermisoActivity;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.databinding.RegionCheckerBinding;
import com.jaldavia.app.databinding.RegionItemBinding;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.network.RequestQueueHolder;
import com.jaldavia.app.util.LastLocationStore;

import j.z;

import java.util.List;
import java.util.Locale;

public class RegionCheckerActivity extends PermisoActivity {
    /**
     * Posts the delayed language fallback; onPause clears all of its callbacks.
     */
    Handler handler = new Handler();

    private RegionCheckerBinding binding;
    private RecyclerView recyclerView;

    /**
     * Starts two racing paths: a 5 s timer and location updates that each trigger a reverse
     * lookup. Whichever path reaches saveRegion first wins, and the pause that follows finishing
     * cancels the other.
     */
    private void requestLocation() {
        // Fall back to the device language if no location arrives in time
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                saveDeviceRegion();
            }
        }, 5_000);

        new LocationLiveData(this)
                .observe(this, new Observer<Location>() {
                    @Override
                    public void onChanged(@Nullable Location location) {
                        // A null update carries no position, so the code waits for the next one.
                        if (location == null) {
                            return;
                        }

                        final LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(
                                location,
                                new Response.Listener<JaldaViaLocation>() {
                                    @Override
                                    public void onResponse(JaldaViaLocation location) {
                                        // An empty lookup saves nothing and leaves the timer
                                        // pending, so the device language is saved instead.
                                        if (location != null) {
                                            saveRegion(location.countryCode);
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    // Errors are ignored, leaving the outcome to the fallback
                                    // timer or a later location update.
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                    }
                                }
                        );

                        // Two hours in milliseconds: 1000 * 60 * 60 * 2 = 7,200,000.
                        request.setMinTtl(1000 * 60 * 60 * 2);
                        // Tagged with the activity, which cancels its lookups.
                        request.setTag(RegionCheckerActivity.this);
                        RequestQueueHolder.getInstance().add(request);
                    }
                });
    }

    /**
     * Public entry that delegates to checkLocationAndRequest and always returns null.
     */
    public z checkLocation(LocationManager locationManager, Boolean allowed) {
        checkLocationAndRequest(locationManager, allowed);

        return null;
    }

    private z checkLocationAndRequest(LocationManager locationManager, Boolean allowed) {
        // Location is used only when permission was granted and the network provider is enabled.
        // Otherwise the language fallback runs at once; for example, allowed=false saves with no
        // lookup.
        if (allowed && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            requestLocation();
        }
        else {
            saveDeviceRegion();
        }

        return null;
    }

    /**
     * The stored value is one of three things: a country code from the lookup, a code picked from
     * the list, or a language code from the locale.
     */
    private void saveRegion(String code) {
        String key = getString(R.string.pref_key_region);
        PreferenceManager
                .getDefaultSharedPreferences(this)
                .edit()
                .putString(key, code)
                .apply();

        // finish() leads to onPause, which drops the pending fallback. This way a region found by
        // location is not overwritten 5 s later. Lookups still under way are dropped at once, so
        // they cannot save and relaunch again.
        RequestQueueHolder.getInstance().cancelAll(this);
        finish();
        // Launches the app's entry activity, so the app starts again with the region now stored.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    protected void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        binding = RegionCheckerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        recyclerView = binding.recyclerView;

        String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                ? new String[]{Manifest.permission.ACCESS_FINE_LOCATION}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};

        final LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        k.a.b_2.a(
                this,
                permissions,
                new LocationPermissionCallback(this, locationManager),
                null, null, null
        );

        // Names and codes are parallel lists, so a row's position indexes both.
        Pair<List<String>, List<String>> regions = LastLocationStore.getRegions();
        final List<String> regionNames = regions.first;
        final List<String> regionCodes = regions.second;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter<RegionViewHolder>() {
            @Override
            public void onBindViewHolder(@NonNull RegionViewHolder holder, int position) {
                holder.nameView.setText(regionNames.get(position));
            }

            @NonNull
            @Override
            public RegionViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
                final RegionItemBinding binding = RegionItemBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                final RegionViewHolder holder = new RegionViewHolder(binding);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The same click-time index selects both the displayed name and the code
                        // to save.
                        int position = holder.getAdapterPosition();
                        final String name = regionNames.get(position);
                        final String code = regionCodes.get(position);

                        new AlertDialog
                                .Builder(RegionCheckerActivity.this)
                                .setTitle(name)
                                .setMessage(R.string.are_you_sure)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        final String key = getString(R.string.pref_key_region);
                                        PreferenceManager
                                                .getDefaultSharedPreferences(RegionCheckerActivity.this)
                                                .edit()
                                                .putString(key, code)
                                                .apply();
                                        // saveRegion then cancels lookups, finishes this screen
                                        // and relaunches the app.
                                        saveRegion(code);
                                    }
                                })
                                .show();
                    }
                });

                return holder;
            }

            @Override
            public int getItemCount() {
                return regionNames.size();
            }
        });
    }

    @Override
    protected void onPause() {
        // Passing null removes every pending callback, including the 5 s fallback. The lookups
        // under way are dropped too; the next location update looks the region up again.
        handler.removeCallbacksAndMessages(null);
        RequestQueueHolder.getInstance().cancelAll(this);
        super.onPause();
    }

    protected void saveDeviceRegion() {
        // Only the language part of the default locale is kept; for example, a Dutch locale for
        // the Netherlands yields "nl".
        final String tag = Locale.getDefault().getLanguage();

        saveRegion(tag);
    }

    /**
     * Holds only the name text view; the click handler is attached in onCreateViewHolder.
     */
    class RegionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        public RegionViewHolder(RegionItemBinding binding) {
            super(binding.getRoot());

            nameView = binding.name;
        }
    }
}
