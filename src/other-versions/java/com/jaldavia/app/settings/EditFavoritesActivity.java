/*
 * Lets the user choose a location in LocationsFragment and hands the choice back either to a home
 * screen widget or to the calling activity. The widget id read from the launching intent decides
 * which: with a valid id, the widget's location is written to widget_shared_prefs and a widget
 * update is scheduled; without one, the location and its flags go into the result intent. A newly
 * added location is stored in three favorite stores before the result is set. Closing hides the
 * soft keyboard and then finishes after a short delay.
 */
package com.jaldavia.app.settings;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import com.jaldavia.app.BaseActivity;
import com.jaldavia.app.R;
import com.jaldavia.app.appwidget.WidgetUpdateJobService;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.location.JaldaviaLocationResolver;
import com.jaldavia.app.util.FavoriteStore;

public class EditFavoritesActivity extends BaseActivity implements LocationsFragment.LocationChangeListener{

    /**
     * INVALID_APPWIDGET_ID when the intent carries no widget id; this selects the branch taken in
     * onLocationChosen.
     */
    private int widgetId;

    private JaldaviaLocationResolver locationResolver;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
                AppWidgetManager.INVALID_APPWIDGET_ID);
        setContentView(R.layout.activity_edit_favorites);

        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if(savedInstanceState == null)
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, LocationsFragment.newInstance(showCurrentLocation())).commit();

        locationResolver = new JaldaviaLocationResolver(this);
        locationResolver.setLocationSettingsRequestCode(1010);
    }

    /**
     * Protected so a subclass can return false; the value is passed to
     * LocationsFragment.newInstance.
     */
    protected boolean showCurrentLocation(){
        return true;
    }

    @Override
    public void onLocationChosen(JaldaViaLocation location, boolean currentLocation,
                                 boolean newLocation){
        if(newLocation){
            // The same location goes into three stores; only the "warning" store receives true as
            // the second argument.
            new FavoriteStore(this, "my_locations").addLocation(location, false);
            new FavoriteStore(this, "flash").addLocation(location, false);
            new FavoriteStore(this, "warning").addLocation(location, true);
        }
        Intent result = new Intent();
        if(widgetId != AppWidgetManager.INVALID_APPWIDGET_ID){
            result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            // The key is the widget id as text; a current-location choice stores the string
            // "current_location" in place of a fixed location id.
            getSharedPreferences("widget_shared_prefs", MODE_PRIVATE)
                    .edit()
                    .putString(Integer.toString(widgetId),
                            currentLocation ? "current_location" : location.id)
                    .apply();
            // apply() updates the in-memory preferences at once, so the scheduled update already
            // sees the new value.
            WidgetUpdateJobService.scheduleUpdate(this);
        }else{
            result.putExtra("location", location);
            result.putExtra("is_current", currentLocation);
            result.putExtra("location_added", newLocation);
        }

        // The result must be set before finish() runs in closeActivity for the caller to receive
        // it.
        setResult(RESULT_OK, result);
        closeActivity();
    }

    /**
     * Hides the keyboard first, then finishes 100 ms later through a Handler on the calling
     * thread's looper.
     */
    private void closeActivity(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null && imm != null){
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run(){
                finish();
            }
        }, 100);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
            case android.R.id.home:
                closeActivity();
                break;
        }

        // The home item still falls through to the superclass after closeActivity.
        return super.onOptionsItemSelected(item);
    }
}
