/*
 * Map screen that pairs a precipitation timeline with map layers and a splash summary for one
 * selected location. Selecting a location through showLocationName centres the map, moves the
 * pointer overlay and fires loadSplash. showSplash then fills the chart and the alert button,
 * builds precipLayers and calls loadMap. Chart index i, precipList entry i and precipLayers entry
 * i describe the same moment, so the chart, the layer time and the precipitation amount stay in
 * step. Drawer callbacks switch between the collapsed map view and the expanded forecast panel.
 * showForecast, zoomedToLocation and initialOpen survive recreation through
 * SplashMapFragmentState.
 */
package com.jaldavia.app.splash;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jaldavia.app.R;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.maps.LocationPointerOverlay;
import com.jaldavia.app.maps.MapFragment;
import com.jaldavia.app.model.Map;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.util.LocationUtil;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.views.widget.FluidPrecipChart;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import app.subscription.SubscriptionManager;
import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * Map fragment whose root is a drawer: the side panel mDetails holds the precipitation chart, and
 * the map shows a splash summary button, a layer time and a banner. precipLayers ties chart indexes to
 * map layers.
 */
public class SplashMapFragment extends MapFragment {

    @InjectView(R.id.banner_container)
    LinearLayout mBannerContainer;

    @InjectView(R.id.info_button)
    View mSplashButton;
    @InjectView(R.id.splash_group)
    View mSplashGroup;
    @InjectView(R.id.button_icon)
    ImageView mSplashIcon;

    DrawerLayout drawerLayout;

    @InjectView(R.id.controls_bar)
    View mControls;
    @InjectView(R.id.graph_container)
    View mGraphContainer;
    @InjectView(R.id.details)
    View mDetails;
    @InjectView(R.id.expand)
    ImageView mExpand;
    @InjectView(R.id.collapse)
    ImageView mCollapse;

    @InjectView(R.id.precip_chart)
    FluidPrecipChart mChart;

    @InjectView(R.id.precip_amount)
    Button mPrecipAmount;

    @InjectView(R.id.play_pause)
    CheckBox mPlayPause;

    @InjectView(R.id.alert_text)
    TextView mAlert;

    @InjectView(R.id.image_time)
    TextView mLayerTime;

    /**
     * Comes from the builder arguments or from saved state; showLocationName replaces it and
     * loadSplash sends it with the request.
     */
    JaldaViaLocation selectedLocation;

    boolean showLocationSelector = true;

    String layerName = "rad";

    /**
     * True while the forecast drawer is open. onResume reopens the drawer when it is set, and the
     * splash button does nothing while it is set.
     */
    boolean showForecast = false;

    /**
     * Lets zoomToDefault apply the default zoom once per fragment, even across recreation.
     */
    boolean zoomedToLocation = false;

    private Map map;

    /**
     * Lets a red or orange splash open the drawer on its own only once; showSplash clears it the
     * first time it does so.
     */
    boolean initialOpen = true;

    private LocationPointerOverlay pointerOverlay;

    /**
     * Entries of the current splash, in chart order; null between loadSplash and the response,
     * which makes showPrecipAt and applyMapMetadata skip their work.
     */
    private List<Splash.Precip> precipList;

    /**
     * Reused pixel holder for the projection maths in showLocationName.
     */
    private Point tempPoint = new Point();

    /**
     * Created in onResume and released in onPause.
     */
    private Subscription subscription;

    public interface SplashMapFragmentContract {
        public void showHelp();
    }

    private byte[] buffer = new byte[0];
    private Handler handler = new Handler();
    /**
     * Parallel to precipList: entry i is the map layer whose layerName matches precipList entry i,
     * or null when no layer matches.
     */
    private List<Map.Layer> precipLayers = new ArrayList<Map.Layer>(16);

    private final int layoutRes;

    /**
     * Android recreates fragments with the no-argument constructor, so a recreated instance always
     * uses R.layout.fragment_splash.
     */
    @SuppressLint("ValidFragment")
    public SplashMapFragment(@LayoutRes int layoutRes) {
        this.layoutRes = layoutRes;
    }

    public SplashMapFragment() {
        this(R.layout.fragment_splash);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Throws when no arguments bundle is set, so instances need the builder or setArguments.
        // Saved state is read afterwards and overrides the argument location.
        SplashMapFragmentBuilder.injectArguments(this);
        SplashMapFragmentState.restoreState(this, savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (selectedLocation != null) {
            postLocationSelected(selectedLocation);
        }
    }

    public SplashMapFragmentContract getContract() {
        return (SplashMapFragmentContract) getActivity();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SplashMapFragmentState.saveState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a DrawerLayout; other roots fail at this cast.
        drawerLayout = (DrawerLayout) inflater.inflate(layoutRes, container, false);
        return drawerLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A transparent scrim keeps the map visible beside the open panel.
        drawerLayout.setScrimColor(Color.TRANSPARENT);

        // 20 dp in pixels; at density 2 this is 40.
        final float px20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());

        // Reused buffer for screen coordinates while the drawer slides.
        final int[] location = new int[2];

        mCollapse.setVisibility(View.GONE);
        mGraphContainer.setAlpha(0f);
        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {

            // Per-gesture flag: false until the collapse icon has overtaken the expand icon during
            // the current slide.
            private boolean expanded = false;

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                cancelAnimation(false);

                // The progress bar rises by half the panel height times the offset; with a 600 px
                // panel at offset 0.5 it moves up 150 px.
                progressBar.setTranslationY(-mDetails.getHeight() / 2 * slideOffset);

                mExpand.getLocationOnScreen(location);
                int x = location[0];
                mCollapse.getLocationOnScreen(location);

                if (!expanded) {
                    // The collapse icon's left edge has reached the expand icon's left edge, so
                    // the two swap once per opening.
                    if (location[0] <= x) {
                        mExpand.setVisibility(View.INVISIBLE);
                        mCollapse.setVisibility(View.VISIBLE);
                        expanded = true;
                    }
                } else {
                    if (location[0] <= x) {
                        // Graph alpha ramps from 0 to 1 as the collapse icon moves half an expand
                        // width past it. With a 48 px icon 12 px past, 12/24 gives 0.5. Taking the
                        // max means the graph never fades back during one slide.
                        float alpha = Math.min(1f, (x - location[0]) / (float) (mExpand.getWidth() / 2));
                        mGraphContainer.setAlpha(Math.max(alpha, mGraphContainer.getAlpha()));
                    } else if (slideOffset == 0f) {
                        // Sliding back to fully closed after the swap resets the icons as a real
                        // close would.
                        onDrawerClosed(drawerView);
                    }
                }

                mControls.setAlpha(1 - slideOffset);
                mSplashGroup.setAlpha(1 - slideOffset);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                showForecast = true;
                mCollapse.animate().rotation(180.f);
                // Cleared so the next slide checks the icon crossing again.
                expanded = false;
                mDetails.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs after the delay, while the drawer is still open, so
                        // showLocationName takes its open branch: it zooms to the maximum level
                        // and shifts the centre.
                        showLocationName(selectedLocation);
                    }
                }, 180l);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                progressBar.setTranslationY(0);
                expanded = false;
                showForecast = false;
                mCollapse.setRotation(0.f);
                // The expand icon starts one width to the right and slides back into place.
                mExpand.setTranslationX(mExpand.getWidth());
                ((mExpand.animate())).translationX(0);
                mExpand.setVisibility(View.VISIBLE);
                mCollapse.setVisibility(View.INVISIBLE);
                mGraphContainer.setAlpha(0f);
                showLocationName(selectedLocation);
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // State 0 is DrawerLayout.STATE_IDLE. Once the drawer settles open the graph is
                // forced fully visible, even if the slide ramp stopped short of 1.
                if (newState == 0 && drawerLayout.isDrawerOpen(mDetails)) {
                    mGraphContainer.setAlpha(1f);
                }
            }
        });

        // The panel is the screen width plus 20 dp, rounded. For example 1080 + 40 + 0.5 truncates
        // to 1120.
        int width = (int) (getResources().getDisplayMetrics().widthPixels +
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()) +
                .5f);
        mDetails.getLayoutParams().width = width;
        mDetails.requestLayout();
        mCollapse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.closeDrawers();
            }
        });

        mExpand.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Waits until the panel has been measured, then positions the expand icon once and
                // removes itself. Returning false cancels each draw it sees, so the first frame
                // that is drawn already has these margins.
                if (mDetails.getHeight() > 0) {
                    mExpand.getViewTreeObserver().removeOnPreDrawListener(this);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mExpand.getLayoutParams();
                    // A 600 px panel and a 48 px icon give a 552 px bottom margin, which places
                    // the icon at the panel's top.
                    params.bottomMargin = mDetails.getHeight() - mExpand.getHeight();
                    // A negative right margin pushes the icon past the edge; with px20 = 40,
                    // (int)(-39.5) gives -39.
                    params.rightMargin = (int) (-px20 + .5f);
                    mExpand.requestLayout();
                    if (drawerLayout.isDrawerOpen(mDetails)) {
                        mGraphContainer.setAlpha(1f);
                    }
                }
                return false;
            }
        });

        mExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(mDetails);
            }
        });

        pointerOverlay = new LocationPointerOverlay(getActivity());
        // applyMapMetadata later moves this overlay to the end of the list.
        mapView.getOverlays().add(pointerOverlay);

        mChart.setListener(new FluidPrecipChart.PrecipChartListener() {
            @Override
            public void onTouchStart() {
                cancelAnimation(true);
            }

            @Override
            public void onIndexChanged(int index) {
                // Chart index to layer: null when the index is past precipLayers or the splash
                // entry has no matching layer. The frame moved is the layer's position in the
                // superclass layer list, not the chart index.
                Map.Layer layer = layerAt(index);
                if (layer != null) {
                    selectLayer(layer);
                    int pos = layers.indexOf(layer);
                    if (pos > -1) {
                        animatedOverlay.setCurrentFrame(pos);
                    }
                }
                // Runs even when no layer matches, so the amount text still follows the chart.
                showPrecipAt(index);
            }

            @Override
            public void onTouchEnd() {
                // Animation resumes after scrubbing only if play is checked.
                shouldResume = mPlayPause.isChecked();
                resumeIfPaused();
            }
        });
        mChart.setLayerType(View.LAYER_TYPE_NONE, null);

        // Blank initial state; the button stays hidden until showSplash has a response to show.
        mAlert.setText(null);
        mSplashButton.setBackgroundResource(R.drawable.splash_inactive_background);
        TextView textView = (TextView) mSplashButton
                .findViewById(R.id.button_title);
        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        mSplashButton.setVisibility(View.INVISIBLE);

        mPlayPause.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    startAnimation();
                } else {
                    cancelAnimation(true);
                }
            }
        });

        // Flag from the builder argument; true by default.
        setLocationButtonVisible(showLocationSelector);

        mSplashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showForecast) {
                    openDrawer();
                }
            }
        });
    }

    private void addBanner() {
        // Adds at most one banner, however often onResume runs.
        if (mBannerContainer.getChildCount() == 0) {
            mBannerContainer.addView(Ads.createAdViewForZoneRes(getActivity(),
                    Ads.createAdRequestWithoutContentUrl(getActivity(), null, null, null),
                    mBannerContainer,
                    R.string.zone_splash_atf,
                    adData));
        }
    }

    private void removeBanner() {
        mBannerContainer.removeAllViews();
    }

    private void loadSplash(String geoId) {
        // Requests are tagged with this fragment, so this cancels any earlier splash request and
        // only the latest one can call back.
        GlobalRequestQueue.get().cancelAll(this);
        // Old data is cleared so nothing pairs the new location with the previous splash's layers.
        map = null;
        precipList = null;

        SplashRequest splashRequest = new SplashRequest(selectedLocation, new Response.Listener<Splash>() {
            @Override
            public void onResponse(Splash splash) {
                showSplash(splash);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The splash views go back to blank, with the button hidden, and the map reloads.
                mChart.setPrecipitation(null);
                mAlert.setText(null);
                mSplashButton.setVisibility(View.INVISIBLE);
                loadMap("forecast");
            }
        });
        // The tag also lets onStop and onPause cancel the request.
        splashRequest.setTag(this);
        GlobalRequestQueue.get().add(splashRequest);
    }

    private void showSplash(Splash splash) {
        mChart.setPrecipitation(splash.precip);
        precipList = splash.precip;
        if (precipList == null) {
            // An empty list keeps updateLayers and showPrecipAt working when the response has no
            // precipitation.
            precipList = new ArrayList<Splash.Precip>();
        }
        // If layers are not loaded yet, precipLayers is rebuilt empty here and again in
        // applyMapMetadata.
        if (layers == null) {
            layers = new ArrayList<Map.Layer>();
        }

        updateLayers(precipList);

        String alert;
        // Looks up a string resource named "splash_" plus the summary text. For text "rain" that
        // is splash_rain, formatted with summary.time. If the lookup returns 0, the raw text is
        // shown.
        int resId = getResources().getIdentifier("splash_" + splash.summary.text, "string", getActivity().getPackageName());

        alert = splash.summary.text;
        if (resId != 0) {
            alert = getResources().getString(resId,
                    splash.summary.time);
        }
        mAlert.setText(alert);
        mSplashButton.setVisibility(View.VISIBLE);

        // The literal comes first, so a null colour takes the inactive branch.
        if ("red".equals(splash.summary.color)) {
            if (initialOpen && !isDrawerOpen()) {
                initialOpen = false;
                openDrawer();
            }
            mSplashIcon.setImageResource(R.drawable.ic_splash);
            mSplashButton.setBackgroundResource(R.drawable.splash_active_background);
        } else if ("orange".equals(splash.summary.color)) {
            if (initialOpen && !isDrawerOpen()) {
                initialOpen = false;
                openDrawer();
            }
            mSplashIcon.setImageResource(R.drawable.ic_splash);
            mSplashButton.setBackgroundResource(R.drawable.splash_warning_background);
        } else {
            mSplashIcon.setImageResource(R.drawable.ic_no_splash);
            mSplashButton.setBackgroundResource(R.drawable.splash_inactive_background);
        }

        loadMap("forecast");
    }

    /**
     * Rebuilds precipLayers in precipList order. If two layers share a layerName, the later one wins.
     */
    private void updateLayers(List<Splash.Precip> layerData) {
        // The result always has exactly layerData.size() entries. With layers [a, b] and names [b,
        // c] it becomes [b, null].
        precipLayers = new ArrayList<Map.Layer>(layerData.size());
        ArrayMap<String, Map.Layer> tmp = new ArrayMap<String, Map.Layer>(layers.size());
        for (Map.Layer layer : layers) {
            tmp.put(layer.layerName, layer);
        }
        for (int i = 0; i < layerData.size(); i++) {
            precipLayers.add(i, tmp.get(layerData.get(i).layerName));
        }
        if (precipLayers.isEmpty()) {
        }
    }

    private void openDrawer() {
        drawerLayout.openDrawer(mDetails);
    }

    private boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(mDetails);
    }

    @Override
    protected void showLayers(int pos) {
        // Skipped while detached, since the superclass work and the chart need an activity.
        if (getActivity() != null) {
            super.showLayers(pos);
            // The chart stays disabled until refreshMap enables it again.
            mChart.setEnabled(false);
            mChart.invalidate();
        }
    }

    @Override
    protected void applyMapMetadata(Map map) {
        super.applyMapMetadata(map);
        mChart.setEnabled(false);
        mChart.invalidate();
        // Removed and re-added so the pointer is last in the overlay list and is drawn above
        // overlays the superclass added. precipLayers is then rebuilt against the new layers.
        mapView.getOverlays().remove(pointerOverlay);
        mapView.getOverlays().add(pointerOverlay);
        ViewCompat.postInvalidateOnAnimation(mapView);
        if (precipList != null) {
            updateLayers(precipList);
        }
    }

    @Override
    public void onResume() {
        // The banner is shown when no subscription is held or when the check fails. It is removed
        // while a subscription is held.
        subscription = Observable.just(!SubscriptionManager.INSTANCE.hasAds())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean hasPendingPurchase) {
                        if (!hasPendingPurchase) {
                            addBanner();
                        } else {
                            removeBanner();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        addBanner();
                    }
                });
        // Setting the checkbox fires its listener at once, so the animation starts or is cancelled
        // before super.onResume.
        mPlayPause.setChecked(shouldResume);
        super.onResume();
        loadMap("forecast");
        // Restored forecast state reopens the drawer. The delayed task checks again because the
        // fragment may have paused or lost its views in the meantime.
        if (showForecast && !drawerLayout.isDrawerOpen(mDetails)) {
            drawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed() && mDetails != null && drawerLayout != null) {
                        drawerLayout.openDrawer(mDetails);
                    }
                }
            }, 250);
        }
        // The default zoom is applied after the map load starts, and only on the first resume.
        zoomToDefault();
    }

    @Override
    public void onStop() {
        super.onStop();
        GlobalRequestQueue.get().cancelAll(this);
    }

    private void zoomToDefault() {
        if (!zoomedToLocation) {
            mapView.getController().setZoom(8);
            zoomedToLocation = true;
        }
    }

    @Override
    public void onPause() {
        subscription.unsubscribe();
        // Drops every pending task on this handler.
        handler.removeCallbacksAndMessages(null);
        GlobalRequestQueue.get().cancelAll(this);
        GlobalRequestQueue.get().cancelAll(buffer);
        super.onPause();
    }

    @Override
    protected void showLocationName(final JaldaViaLocation location) {
        if (location != null) {
            if ("".length() > 0 && !location.countryCode.equals("")) {
                JaldaViaLocation defaultLocation = LocationUtil.getCachedLocation();
                if (defaultLocation == null) {
                    throw new IllegalStateException("defaultLocation has to be set when filtering on country");
                }
                location.set(defaultLocation);
            }

            super.showLocationName(location);
            // With the drawer closed, centring is posted so it runs once the map can take the
            // position.
            if (!drawerLayout.isDrawerOpen(mDetails)) {
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        mapView.getController().setCenter(new GeoPoint(location.latitude, location.longitude));
                    }
                });
            } else {
                // With the panel open the map zooms to its maximum before the posted shift.
                mapView.getController().setZoom(mapView.getMaxZoomLevel());
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shift the centre down by half the details panel so the location stays visible above it
                        GeoPoint point = new GeoPoint(location.latitude, location.longitude);
                        mapView.getProjection().toPixels(point, tempPoint);
                        // If the location projects to y = 400 and the panel is 600 px tall, y
                        // becomes 700. The map centres there, so the location sits 300 px above
                        // the centre.
                        tempPoint.y += mDetails.getHeight() / 2;
                        mapView.getProjection().fromPixels(tempPoint.x, tempPoint.y, point);
                        mapView.getController().animateTo(point);
                    }
                });
            }
            selectedLocation = location;
            pointerOverlay.setLocation(location.latitude, location.longitude);
            ViewCompat.postInvalidateOnAnimation(mapView);
            // Posted after the centring task, so the splash request is made after the map has
            // moved.
            mapView.post(new Runnable() {
                @Override
                public void run() {
                    loadSplash(location.id);
                }
            });
        }
    }

    @Override
    protected void onLayerChanged(int pos, Map.Layer layer) {
        // With the drawer open the chart index and amount follow the layer; otherwise only the
        // time label changes.
        if (isDrawerOpen()) {
            selectLayer(layer);
        } else {
            showLayerTime(layer);
        }
    }

    private void showLayerTime(Map.Layer layer) {
        pointerOverlay.setLabel(layer.getTime());
        mLayerTime.setText(layer.getTime());
        if (mLayerTime.getVisibility() != View.VISIBLE) {
            mLayerTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * indexOf gives -1 for a layer missing from precipLayers, and showPrecipAt ignores it.
     */
    private void selectLayer(Map.Layer layer) {
        showLayerTime(layer);
        showPrecipAt(precipLayers.indexOf(layer));
        showLayerTime(layer);
    }

    private void showPrecipAt(int index) {
        // Indexes 0 to size-1 are shown. -1, from a layer not found in precipLayers, is ignored.
        if (precipList != null && index > -1 && index <= (precipList.size() - 1)) {
            mChart.setAnimationIndex(index);
            mPrecipAmount.setText(getString(
                    R.string.precip_amount,
                    precipList.get(index).precipAmount));
        }
    }

    @Override
    protected void refreshMap() {
        super.refreshMap();
        // A refreshed map resets the chart to its first entry and enables touch input again.
        showPrecipAt(0);
        mChart.setEnabled(true);
        mChart.invalidate();
    }

    private Map.Layer layerAt(int offset) {
        // An offset past the last entry gives null; with three entries, offset 3 gives null.
        return offset > precipLayers.size() - 1 ? null : precipLayers.get(offset);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The splash menu is added after the superclass items.
        inflater.inflate(R.menu.splash, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_help:
                result = true;
                // Throws ClassCastException if getActivity() does not return a SplashMapFragmentContract.
                getContract().showHelp();
                break;
            default:
                // Items other than help are passed to MapFragment.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
