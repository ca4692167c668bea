/*
 * Binds SplashMapFragment's view fields to views found by id in a source object, and clears them
 * again. inject first runs MapFragment's injector for the inherited fields, then looks up each id
 * through the ButterKnife finder and casts the result where the field has a narrower type. reset
 * mirrors this: superclass fields first, then this class's fields set to null. Between the two
 * calls the fragment can use every bound field.
 */
package com.jaldavia.app.splash;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.jaldavia.app.R;
import com.jaldavia.app.maps.MapFragment$$ViewInjector;
import com.jaldavia.app.views.widget.FluidPrecipChart;

public class SplashMapFragment$$ViewInjector {

    /**
     * Each lookup is required, so a layout that lacks one of these ids fails here, and the message
     * names the missing field. A view of the wrong class fails at its cast.
     */
    public static void inject(ButterKnife.Finder finder, final SplashMapFragment target, Object source) {
        // Inherited fields such as the map view are bound before this class's own fields.
        MapFragment$$ViewInjector.inject(finder, target, source);
        target.mDetails = finder.findRequiredView(source, R.id.details, "field 'mDetails'");
        target.mExpand = (ImageView) finder.findRequiredView(source, R.id.expand, "field 'mExpand'");
        target.mCollapse = (ImageView) finder.findRequiredView(source, R.id.collapse, "field 'mCollapse'");
        target.mGraphContainer = finder.findRequiredView(source, R.id.graph_container, "field 'mGraphContainer'");
        target.mBannerContainer = (LinearLayout) finder.findRequiredView(source, R.id.banner_container, "field 'mBannerContainer'");
        target.mControls = finder.findRequiredView(source, R.id.controls_bar, "field 'mControls'");
        target.mChart = (FluidPrecipChart) finder.findRequiredView(source, R.id.precip_chart, "field 'mChart'");
        target.mPrecipAmount = (Button) finder.findRequiredView(source, R.id.precip_amount, "field 'mPrecipAmount'");
        target.mPlayPause = (CheckBox) finder.findRequiredView(source, R.id.play_pause, "field 'mPlayPause'");
        target.mSplashButton = finder.findRequiredView(source, R.id.info_button, "field 'mSplashButton'");
        target.mSplashIcon = (ImageView) finder.findRequiredView(source, R.id.button_icon, "field 'mSplashIcon'");
        target.mAlert = (TextView) finder.findRequiredView(source, R.id.alert_text, "field 'mAlert'");
        target.mLayerTime = (TextView) finder.findRequiredView(source, R.id.image_time, "field 'mLayerTime'");
        target.mSplashGroup = finder.findRequiredView(source, R.id.splash_group, "field 'mSplashGroup'");
    }

    /**
     * Nulling the fields drops the fragment's references to the destroyed view hierarchy.
     */
    public static void reset(SplashMapFragment target) {
        MapFragment$$ViewInjector.reset(target);
        target.mDetails = null;
        target.mExpand = null;
        target.mCollapse = null;
        target.mGraphContainer = null;
        target.mBannerContainer = null;
        target.mControls = null;
        target.mChart = null;
        target.mPrecipAmount = null;
        target.mPlayPause = null;
        target.mSplashButton = null;
        target.mSplashIcon = null;
        target.mAlert = null;
        target.mLayerTime = null;
        target.mSplashGroup = null;
    }
}
