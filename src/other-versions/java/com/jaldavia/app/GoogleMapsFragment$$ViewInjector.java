/*
 * Connects GoogleMapsFragment's view fields to views that finder.a looks up by id in source, and
 * attaches two click listeners that call back into the fragment. reset sets the same nine fields
 * back to null.
 */
package com.jaldavia.app;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

public class GoogleMapsFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.jaldavia.app.GoogleMapsFragment target, Object source) {
        target.playPauseToggle = (CheckBox) finder.a(source, R.id.play_pause, "field 'playPauseToggle'");
        target.content = (FrameLayout) finder.a(source, R.id.content, "field 'content'");
        target.loadingProgressBar = (ProgressBar) finder.a(source, R.id.loading_progress, "field 'loadingProgressBar'");
        // One lookup serves both the locationButton field and the click target, which is why the
        // description string names both the field and the method.
        View locationView = (View) finder.a(source, R.id.location_button, "field 'locationButton' and method 'onEditLocation'");
        target.locationButton = (Button) locationView;
        locationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                target.onEditLocation();
            }
        });
        target.infoButton = (View) finder.a(source, R.id.info_button, "field 'infoButton'");
        target.buttonIcon = (ImageView) finder.a(source, R.id.button_icon, "field 'buttonIcon'");
        target.buttonTitle = (TextView) finder.a(source, R.id.button_title, "field 'buttonTitle'");
        target.alertText = (TextView) finder.a(source, R.id.alert_text, "field 'alertText'");
        target.bannerContainer = (LinearLayout) finder.a(source, R.id.banner_container, "field 'bannerContainer'");
        ((View) finder.a(source, R.id.settings, "method 'onSettings'")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                target.onSettings();
            }
        });
    }

    /**
     * Clears exactly the fields inject assigns. It does not touch the click listeners attached in
     * inject.
     */
    public static void reset(com.jaldavia.app.GoogleMapsFragment target) {
        target.playPauseToggle = null;
        target.content = null;
        target.loadingProgressBar = null;
        target.locationButton = null;
        target.infoButton = null;
        target.buttonIcon = null;
        target.buttonTitle = null;
        target.alertText = null;
        target.bannerContainer = null;
    }
}
