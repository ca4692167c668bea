/*
 * Base for the app's screens that wires shared behaviour into the lifecycle. onCreate sets a white
 * window background and creates permissionUtils. onResume logs screenName() to analytics and
 * registers with the default EventBus, and onPause unregisters it again. setContentView(int) looks
 * up the toolbar with id my_toolbar and installs it as the action bar, which hideToolbar and
 * showToolbar then toggle.
 */
package com.jaldavia.app.views.base;

import app.jaldavia.shared.AnalyticsTracker;
import app.jaldavia.shared.PermissionHelper;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaldavia.app.R;
import com.jaldavia.app.api.volley.RequestErrorEvent;

import de.greenrobot.event.EventBusException;

import de.greenrobot.event.EventBus;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = "BaseActivity";

    // Member Variables
    public PermissionHelper permissionUtils;

    private boolean mToolbarHidden = false;
    private Toolbar mToolbar;

    /**
     * mToolbarHidden keeps repeat calls from reapplying the visibility; mToolbar must have been
     * found by setContentView(int), otherwise it is null.
     */
    public void hideToolbar() {
        if (!mToolbarHidden) {
            mToolbarHidden = true;
            mToolbar.setVisibility(View.GONE);
        }
    }

    public void showToolbar() {
        if (mToolbarHidden) {
            mToolbarHidden = false;
            mToolbar.setVisibility(View.VISIBLE);
        }
    }

    // Protected or Public Methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        super.onCreate(savedInstanceState);
        permissionUtils = PermissionHelper.create(this, getActivityResultRegistry());
        permissionUtils.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.INSTANCE.logEvent(screenName());
        try {
            // Registering throws EventBusException when the activity is already registered, and
            // that case is swallowed so resume carries on.
            EventBus.getDefault().register(this);
        } catch (EventBusException ignored) {}
    }

    /**
     * Subclasses override this to name the screen in the analytics event; the default is null.
     */
    protected String screenName() {
        return null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            EventBus.getDefault().unregister(this);
        } catch (EventBusException ignored) {
        }
    }

    /**
     * Default request-error handler that does nothing; subclasses override it to react to failed
     * requests.
     */
    public void onEvent(RequestErrorEvent event) {
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Setup toolbar
        mToolbar = findViewById(R.id.my_toolbar);
        if (mToolbar != null) {
            mToolbar.setPopupTheme(R.style.ThemePopupOverlay);
            setSupportActionBar(mToolbar);
        }
    }
}
