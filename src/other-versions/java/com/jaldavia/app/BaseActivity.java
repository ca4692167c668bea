/*
 * Base activity that paints the window white, turns an R.id.action_bar Toolbar into the support
 * action bar after layout inflation, and attaches a shadow under it when the layout has one.
 * onResume and onPause each make a call on the event bus and ignore any EventBusException it
 * throws.
 */
package com.jaldavia.app;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;

import com.jaldavia.app.volley.RequestErrorEvent;
import com.jaldavia.app.widget.ShadowLinearLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.EventBusException;

/**
 * Base activity for all activities.
 */
public class BaseActivity extends ActionBarActivity {

    private boolean toolbarReady = false;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the white background is in place before the
        // superclass sets up the activity.
        getWindow().setBackgroundDrawableResource(android.R.color.white);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(int layout) {
        super.setContentView(layout);
        // The lookups come after super.setContentView because the views exist only once the layout
        // is inflated; layouts without these ids are left untouched.
        toolbar = (Toolbar) findViewById(R.id.action_bar);
        if (toolbar != null) {
            toolbar.setPopupTheme(R.style.PopupTheme);
            setSupportActionBar(toolbar);

            ShadowLinearLayout shadow;
            shadow = (ShadowLinearLayout) findViewById(R.id.shadow_layout);
            if (shadow != null) {
                shadow.attachShadow(R.drawable.bottom_shadow, toolbar);
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        try {
            // A failing call, for example one made again while resuming, does not stop the
            // activity from resuming.
            EventBus.a().a(this);
        } catch (EventBusException e) {
            // ignored
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        try {
            EventBus.a().c(this);
        } catch (EventBusException e) {
            // ignored
        }
    }

    /**
     * Empty handler for request errors, meant for subclasses to override.
     */
    public void onEvent(RequestErrorEvent error) {

    }
}
