/*
 * Lets the user pick a region and restarts the app once one is applied, either from a tap in the
 * list or automatically from the device location. On creation it asks for location permissions and
 * fills a list from LocationPrefs' country names and codes, which share indexes. With fine
 * location granted, each location update is sent to a lat/lon search, and the returned country
 * code becomes the region. Without that permission, or if nothing has restarted the app within 5
 * seconds, the device language code is used instead. Every path ends in saveRegionAndRestart,
 * which stores the value under the region preference key and relaunches the app.
 */
package com.jaldavia.app.views;

import app.ui.binding.SingleTextBinding;
import app.ui.binding.ViewFlipperBinding;

import livedata.LocationLiveData;

import app.jaldavia.shared.LocationPrefs;

import android.Manifest;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.api.LocationByLatLonSearchRequest;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.location.JaldaViaLocation;

import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RegionCheckerActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ViewFlipperBinding binding;

    /**
     * Shared by the 5 s fallback and onPause, which clears all of its pending callbacks; it is
     * created with the activity, so it posts to the main thread.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ViewFlipperBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        this.recyclerView = binding.recyclerView;

        // The launcher must be registered here in onCreate, because activity result launchers have
        // to be registered before the activity is started.
        requestLocationPermissions();

        // The two lists are parallel: the name at index i belongs to the code at index i, and the
        // click handler relies on that pairing.
        Pair<List<String>, List<String>> countryList = LocationPrefs.getCountryList();
        List<String> countryNames = countryList.first;
        List<String> countryCodes = countryList.second;

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecyclerView.Adapter() {
            @Override
            public RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                SingleTextBinding binding = SingleTextBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                RegionViewHolder holder = new RegionViewHolder(binding);
                holder.itemView.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View view) {
                        // The position is read at click time rather than captured when the holder
                        // is created, because a holder is reused for different rows as the list
                        // scrolls.
                        int position = holder.getAdapterPosition();
                        final String countryName = countryNames.get(position);
                        final String countryCode = countryCodes.get(position);
                        new AlertDialog.Builder(RegionCheckerActivity.this)
                                .setTitle(countryName)
                                .setMessage(R.string.region_change_message)
                                .setNegativeButton(android.R.string.cancel, null)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String regionKey = getString(R.string.preference_region_select);
                                        PreferenceManager.getDefaultSharedPreferences(RegionCheckerActivity.this)
                                                .edit()
                                                .putString(regionKey, countryCode)
                                                .apply();
                                        // applyRegion writes the same key again and then restarts
                                        // the app, so the choice takes effect at once.
                                        applyRegion(RegionCheckerActivity.this, countryCode);
                                    }
                                })
                                .show();
                    }
                });
                return holder;
            }

            // This is not an adapter override; onBindViewHolder casts to RegionViewHolder and
            // delegates here, which works because onCreateViewHolder only creates that type.
            public void bindItem(RegionViewHolder holder, int index) {
                holder.textView.setText(countryNames.get(index));
            }

            @Override
            public int getItemCount() {
                // The names list sets the row count, so the codes list must be at least as long or
                // a click on a later row would fail.
                return countryNames.size();
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                bindItem((RegionViewHolder) holder, position);
            }
        });
    }

    /**
     * Static entry point used by both the confirm dialog and the location lookup callback; it
     * forwards to the instance's saveRegionAndRestart.
     */
    static void applyRegion(RegionCheckerActivity activity, String countryCode) {
        activity.saveRegionAndRestart(countryCode);
    }

    private void saveRegionAndRestart(String regionCode) {
        String regionKey = getString(R.string.preference_region_select);
        PreferenceManager.getDefaultSharedPreferences(this)
                .edit()
                .putString(regionKey, regionCode)
                .apply();

        // Finishing before relaunching leaves one fresh instance, which reads the new preference
        // from the start. Lookups still under way would save and relaunch again, so they are
        // dropped.
        GlobalRequestQueue.get().cancelAll(this);
        finish();
        // getLaunchIntentForPackage gives the intent of the app's launcher activity, so the app
        // starts again from its entry screen.
        startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
    }

    @Override
    protected void onPause() {
        // Drops the pending 5 s fallback and the lookups under way, so they cannot restart the app
        // after the user has left this screen. The next location update looks the region up again.
        handler.removeCallbacksAndMessages(null);
        GlobalRequestQueue.get().cancelAll(this);
        super.onPause();
    }

    private void requestLocationPermissions() {
        ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestMultiplePermissions(),
            result -> onPermissionResult(result)
        );
        permissionLauncher.launch(new String[] {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
        });
    }

    /**
     * Only the fine permission decides the path: a user who grants coarse location alone returns
     * {coarse=true, fine=false} and falls through to the device language.
     */
    private void onPermissionResult(Map<String, Boolean> result) {
        Boolean fineLocationGranted = result.get(Manifest.permission.ACCESS_FINE_LOCATION);
        if (fineLocationGranted != null && fineLocationGranted) {
            lookupRegionFromLocation();
        } else {
            useDeviceLanguage();
        }
    }

    /**
     * The timer starts before observing, so the fallback also fires if no location ever arrives.
     */
    private void lookupRegionFromLocation() {
        // Fall back to the device language if no region was found in time
        Runnable checker = new Runnable() {
            @Override
            public void run() {
                useDeviceLanguage();
            }
        };
        handler.postDelayed(checker, 5000);

        new LocationLiveData(this).observe(this, new Observer<Location>() {
                    @Override
                    public void onChanged(Location location) {
                        onLocationReceived(location);
                    }

                    public void onLocationReceived(Location location) {
                        // Null updates are skipped and leave the fallback timer running.
                        if (location == null) {
                            return;
                        }

                        LocationByLatLonSearchRequest request = new LocationByLatLonSearchRequest(
                                location,
                                new Response.Listener<JaldaViaLocation>() {
                                    @Override
                                    public void onResponse(JaldaViaLocation jaldaViaLocation) {
                                        handleLocationResponse(jaldaViaLocation);
                                    }

                                    public void handleLocationResponse(JaldaViaLocation location) {
                                         // A null result changes nothing, and the 5 s fallback
                                         // then decides the region.
                                         if (location != null) {
                                            RegionCheckerActivity.applyRegion(RegionCheckerActivity.this, location.countryCode);
                                         }
                                    }
                                },
                                new Response.ErrorListener() {
                                    // Errors are ignored; the pending fallback still applies the
                                    // device language.
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {}
                                }
                        );
                        // 1000 * 60 * 60 * 2 = 7,200,000 ms.
                        request.setMinTtl(1000 * 60 * 60 * 2); // 2 uur
                        // Tagged with the activity, which cancels its lookups.
                        request.setTag(RegionCheckerActivity.this);
                        // Each location update received while observing adds a new request to the
                        // queue.
                        GlobalRequestQueue.get().add(request);
                    }
                });
    }


    /**
     * Locale.getDefault().getLanguage() yields a language code such as "en", which is stored as
     * the region value in place of a country code.
     */
    protected void useDeviceLanguage() {
        String deviceLanguage = Locale.getDefault().getLanguage();
        saveRegionAndRestart(deviceLanguage);
    }

    /**
     * Row holder that keeps the single TextView from SingleTextBinding, so binding a row needs no
     * view lookup.
     */
    class RegionViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        public RegionViewHolder(SingleTextBinding binding) {
            super(binding.getRoot());
            this.textView = binding.textView;
        }
    }
}
