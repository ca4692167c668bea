/*
 * Shows the weather for one location, named by a geo id in the launching intent, by hosting a
 * LocalWeatherFragment and putting a shortened name and a country flag in the action bar. The
 * activity is also the fragment's callback. Favorite toggles are mirrored into three favorites
 * stores and confirmed with a snackbar, and splash and flash clicks go to a delegate. The stores
 * are only created after the geo id check in onCreate, so setFavorite relies on onCreate having
 * got past it.
 */
package com.jaldavia.app.localweather;

import android.os.Bundle;
import com.google.android.material.snackbar.Snackbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.widget.TextView;

import com.jaldavia.app.views.base.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.util.FavoritesUtil;

public class LocationDetailActivity extends BaseActivity implements FavoriteContract, LocalWeatherFragment.LocalWeatherFragmentContract {
    /**
     * Three stores, opened under "my_locations", "splash" and "flash". The first decides whether
     * the fragment starts as a favorite, and setFavorite updates all three together.
     */
    private FavoritesUtil myLocationsFavorites;
    private FavoritesUtil splashFavorites;
    private FavoritesUtil flashFavorites;
    /**
     * Built with this activity as a field initialiser; onSplashClick and onFlashClick only forward
     * to it.
     */
    private LocalWeatherFragmentContractDelegate contractDelegate = new LocalWeatherFragmentContractDelegate(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.single_fragment);

        // Without a geo id the activity closes and returns before the stores, fragment or action
        // bar are set up.
        String geoId = getIntent().getStringExtra("geo_id");
        if (geoId == null) {
            finish(); // something went wrong
            return;
        }

        myLocationsFavorites = new FavoritesUtil(this, "my_locations");
        splashFavorites = new FavoritesUtil(this, "splash");
        flashFavorites = new FavoritesUtil(this, "flash");

        // On recreation the fragment manager restores the fragment it added before, so adding it
        // again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            LocalWeatherFragment localWeatherFragment = new LocalWeatherFragmentBuilder(Ads.TargetZone.WEERPLAZA_WERELDWEER)
                    .setGeoId(geoId)
                    .setFavorite(myLocationsFavorites.isFavorite(geoId))
                    .setAtfZone(R.string.zone_atf).setBtfZone(R.string.zone_btf)
                    .setShowSplashFlash(true)
                    .build();

            getSupportFragmentManager().beginTransaction().add(R.id.fragment, localWeatherFragment).commit();
        }

        setTitle(getIntent().getStringExtra("name"));

        TextView titleView = (TextView) LayoutInflater.from(this).inflate(R.layout.detail_title, null, false);
        // Half the display width in pixels, e.g. 540 px on a 1080 px wide screen, so a long name
        // is cut off before it crowds the action bar.
        titleView.setMaxWidth(getResources().getDisplayMetrics().widthPixels / 2); // limit the title to half the screen width
        titleView.setText(JaldaViaLocation.getShortenedLocationName(getIntent().getStringExtra("name")));

        // The flag is looked up by resource name, e.g. country code "nl" gives drawable "vlag_nl".
        // getIdentifier returns 0 when no such drawable exists, and the title then has no flag.
        int flagResource = getResources().getIdentifier("vlag_" + getIntent().getStringExtra("country_code"), "drawable", getPackageName());
        if (flagResource > 0) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, flagResource, 0);
        }

        // The built-in title is hidden and the inflated view is shown in its place. The up arrow
        // is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(titleView);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // Up just closes this screen. Any other item goes to the base class, and its answer is
            // returned.
            case android.R.id.home: {
                finish();
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void setFavorite(boolean value, JaldaViaLocation location) {
        // Removal works by location.id and adding by the whole location, in each of the three
        // stores. The snackbar takes its name from the intent, not from the location object.
        if (!value) {
            myLocationsFavorites.removeFavorite(location.id);
            flashFavorites.removeFavorite(location.id, false);
            splashFavorites.removeFavorite(location.id);

            Snackbar.make(findViewById(R.id.fragment), getString(R.string.favorite_removed, getIntent().getStringExtra("name")), Snackbar.LENGTH_LONG).show();
        } else {
            myLocationsFavorites.addFavorite(location);
            splashFavorites.addFavorite(location, false);
            flashFavorites.addFavorite(location);

            Snackbar.make(findViewById(R.id.fragment), getString(R.string.favorite_added, getIntent().getStringExtra("name")), Snackbar.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSplashClick(JaldaViaLocation location) {
        contractDelegate.onSplashClick(location);
    }

    @Override
    public void onFlashClick(JaldaViaLocation location) {
        contractDelegate.onFlashClick(location);
    }
}
