/*
 * Drives a lightning map page by polling for flash updates, animating new flashes and keeping a
 * weather radar layer. A refresh sends a FlashRequest; the first answer only sets the update time
 * and asks again at once. Later answers go through FlashResponseHandler on a computation thread
 * and come back to showFlashes on the main thread. showFlashes projects on-screen flashes into
 * delayed entries for MyFlashOverlay. Flashes the overlay hands back through onFlashesDone become
 * markers that a one-second ticker fades out. Separately, loadSplash fetches the radar layer,
 * either as map tiles or as one HD image, and places a location marker and a range circle. The
 * fields updateTime, flashHistory and markersByKey are shared by these paths. onViewCreated must
 * bind the views before onActivityCreated uses them.
 */
package com.jaldavia.app.flash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.core.util.Pair;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.GroundOverlay;
import com.androidmapsextensions.GroundOverlayOptions;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.FlashFragmentApi;
import com.jaldavia.app.R;
import com.jaldavia.app.TileProviderWrapper;
import com.jaldavia.app.VersionMigrator;
import com.jaldavia.app.ads.Ads;
import com.jaldavia.app.api.FlashRequest;
import com.jaldavia.app.api.SplashRequest;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.Flash;
import com.jaldavia.app.model.FlashResponse;
import com.jaldavia.app.model.Splash;
import com.jaldavia.app.services.fcm.PushNotificationsService;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.app.util.UnitFormatter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import ch.hsr.geohash.GeoHash;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Map page showing lightning flashes, a radar layer and the distance to the nearest recent flash.
 */
public class GoogleMapsFlashFragment extends FlashFragmentApi implements MyFlashOverlay.FlashListener {
    /**
     * Zero means there is no baseline yet, so the next response is treated as the first one. The
     * error path and resetLayout set it back to zero.
     */
    long updateTime = 0;
    /**
     * Only refreshRunnable is posted here. scheduleRefresh clears this queue before posting, so at
     * most one refresh waits at a time.
     */
    private final Handler handler = new Handler();
    /**
     * Drives fadeFlashes once per second. It is started in onActivityCreated and cleared in
     * onDestroyView.
     */
    private final Handler ticker = new Handler();
    /**
     * Pairs of an expiry time in epoch milliseconds and the flash positions of one response.
     * updateDistanceLabel drops entries whose time has passed.
     */
    ArrayList<Pair<Long, ArrayList<LatLng>>> flashHistory = new ArrayList<>();
    private GroundOverlay radarImageOverlay;
    private TileOverlay radarOverlay;
    /**
     * Holds one fading marker per flash key. onFlashStruck replaces the entry, and fadeFlashes
     * removes it when the marker's alpha reaches zero.
     */
    private ConcurrentHashMap<String, Marker> markersByKey = new ConcurrentHashMap<>();
    private CheckBox playPause;
    private UnitFormatter.Unit units;
    private boolean paused = false;
    /**
     * The map position that was at the screen origin when flashes were last projected. It is null
     * until showFlashes runs.
     */
    private LatLng lastCenter;
    private MyFlashOverlay flashOverlay;
    /**
     * The last zoom seen. A change dismisses the overlay's flashes because their projected screen
     * points no longer match the map.
     */
    private float zoom;
    private Rect screenRect;
    ImageView scannerBeam;
    private ValueAnimator beamAnimator;
    private FrameLayout scannerLayout;
    private Flash initialFlash;
    private BitmapDescriptor flashIcon;
    private Marker locationMarker;
    private GroundOverlay rangeCircle;
    /**
     * Polls for flashes. The scanner stays visible while a request is in flight, and each outcome
     * schedules the next run.
     */
    final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Used to keep the scanner up for at least one second. A reply after 300 ms waits 700
            // ms more; a reply after 1500 ms gives -500, which postFlashUpdate clamps to 0.
            final long startTime = System.currentTimeMillis();

            setScannerVisible(true);
            // Requests are tagged with this runnable, so a new refresh cancels any earlier one
            // still in flight.
            GlobalRequestQueue.get().cancelAll(this);
            Request<FlashResponse> request = new FlashRequest(updateTime, new Response.Listener<FlashResponse>() {

                @Override
                public void onResponse(FlashResponse response) {
                    final long sleep = 1000 - (System.currentTimeMillis() - startTime);
                    postFlashUpdate(response, sleep);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Clearing the baseline makes the next successful response only set a new
                    // update time.
                    updateTime = 0;
                    Context context = getContext();
                    if (context == null) return;
                    String error_msg = context.getString(R.string.temporary_not_available);
                    // The warning is shown only when the text differs, so repeated failures do not
                    // show the message again on every retry.
                    if (!infoText.getText().equals(error_msg)) {
                        showMessage(R.drawable.ic_warning_message, error_msg, 0, true);
                        infoView.setBackgroundResource(R.color.wind_tint_gray);
                        infoText.setText(error_msg);
                        infoView.setVisibility(View.VISIBLE);
                    }
                    setScannerVisible(false);
                    // Retries after 5 seconds instead of the normal 10-second poll.
                    scheduleRefresh(5000);
                }
            });
            request.setTag(this);
            GlobalRequestQueue.get().add(request);
        }
    };

    /**
     * Run by VersionMigrator on every version change: after an upgrade (not on a fresh install) the
     * push token and the alert subscriptions are sent again.
     */
    public static final VersionMigrator.Migration VersionMigration = new VersionMigrator.Migration() {
        @Override
        public void migrate(Context context, int previousVersion, int currentVersion) {
            if (previousVersion != -1) {
                PushNotificationsService.requestTokenUpdate(context);
                PushNotificationsService.requestSubscriptionUpdate(context);
            }
        }
    };

    /**
     * The data attached to each flash marker. Its alpha drops on every ticker tick until the
     * marker is removed.
     */
    private class FadingFlash {
        final String key;
        float alpha;

        public FadingFlash(float alpha, String markerKey) {

            this.alpha = alpha;
            this.key = markerKey;
        }
    }

    @Override
    protected String getTitle() {
        return getString(R.string.nav_flash);
    }

    @Override
    protected void moveCameraToLocation(boolean animate) {
        JaldaViaLocation location = getLocation();

        // The camera cannot be moved until the map and the header views exist.
        if (null == location || null == googleMap || null == headerView || null == locationText) return;
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location.toLatLng(), defaultZoom));
        locationText.setText(location.name);
        // Starts a poll right away and replaces any refresh that was waiting.
        scheduleRefresh(0);
        headerView.animate().alpha(1);
    }

    @Override
    protected void onLocationLost() {
        resetLayout();
    }

    @Override
    protected void onRadarChanged(boolean radarVisible) {
        loadSplash();
    }

    @Override
    protected void rememberZoom() {
        zoom = googleMap.getCameraPosition().zoom;
    }

    @Override
    protected void showInitialFlashOnLocation() {
        showInitialFlash();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        // The icon is created once and reused for every flash marker.
        if (flashIcon == null) flashIcon = BitmapDescriptorFactory.fromResource(R.drawable.ic_flash_bigger);
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                if (lastCenter == null) return;
                // After panning, lastCenter's screen point is the offset the map has moved since
                // projection. For example, a point now at (-40, 25) shifts the overlay by that
                // amount so the entries stay over their positions.
                Point p = map.getProjection().toScreenLocation(lastCenter);
                flashOverlay.setTranslation(p);
                // Exact comparison, so any zoom change triggers this.
                if (map.getCameraPosition().zoom != zoom) {
                    zoom = map.getCameraPosition().zoom;
                    flashOverlay.dismissFlashes();
                    // The range circle is shown only below zoom 10.
                    if (rangeCircle != null)
                        rangeCircle.setVisible(map.getCameraPosition().zoom < 10);
                }
            }
        });
    }

    public void refreshIfVisible() {
        if (!hasLocation()) return;
        loadSplash();
        recenter();
    }

    @Override
    protected void onLocationChanged() {
        super.onLocationChanged();
        // Clears the pause so that scheduleRefresh posts again.
        paused = false;
        JaldaViaLocation location = getLocation();
        if (null == location) return;
        locationText.setText(location.name);
        scheduleRefresh(0);
        loadSplash();
    }

    @Override
    public void onFlashesDone(List<Flash> flashes) {
        // Remaining flashes become fading markers.
        for (Flash flash : flashes) {
            // Each flash the overlay hands back becomes a marker at full alpha. Clearing the list
            // afterwards stops the same flashes from being added again.
            onFlashStruck(flash);
        }
        flashes.clear();
    }

    public void readInitialFlash(Intent intent) {
        // The fixed key and forceShow make showFlashes draw this flash with no delay, even when it
        // is off-screen.
        initialFlash = (Flash) intent.getSerializableExtra("flash_location");
        if (initialFlash != null) {
            initialFlash.setKey("INITIAL_FLASH");
            initialFlash.forceShow = true;
        }

    }

    protected void setRadarBitmap(Bitmap bitmap) {
        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
        // Only one HD radar image is kept on the map; the old one is removed first.
        if (radarImageOverlay != null)
            radarImageOverlay.remove();
        radarImageOverlay = googleMap.addGroundOverlay(new GroundOverlayOptions()
                .image(descriptor)
                .anchor(0, 1)
                .positionFromBounds(new LatLngBounds(
                        southWest,
                        northEast)));
        // Uses the same z-index as the tile overlay. Visibility follows the radar toggle.
        radarImageOverlay.setZIndex(1);
        radarImageOverlay.setVisible(playPause.isChecked ());
    }

    @Override
    protected void onPauseFlashes() {
        resetLayout();
        // Drops any pending refresh. Because paused is set, scheduleRefresh does nothing until
        // onLocationChanged clears it.
        handler.removeCallbacksAndMessages(null);

        setScannerVisible(false);
        paused = true;
        super.onPauseFlashes();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The flash from the launching intent is only stored here; showInitialFlash draws it
        // later.
        readInitialFlash(activity.getIntent());

        flashOverlay.setListener(this);

        playPause.setBackgroundResource(R.drawable.ic_layer_radar);
        // The radar layer starts out enabled.
        playPause.setChecked(true);
        infoIcon.setImageResource(R.drawable.ic_flash);
        titleText.setText(R.string.flash_title);
        infoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recenter();
            }
        });

        // Screen bounds, used to skip off-screen flashes
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Full display size in pixels. Projected flashes outside it are skipped unless forced.
        screenRect = new Rect(0, 0, size.x, size.y);

        // While the scanner is visible, the beam turns 0 to 360 degrees every second at constant
        // speed and repeats endlessly.
        beamAnimator = ValueAnimator.ofFloat(0, 360);
        beamAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scannerBeam.setRotation(((Float) animation.getAnimatedValue()));
            }
        });
        beamAnimator.setDuration(1000);
        beamAnimator.setInterpolator(new LinearInterpolator());
        beamAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // The runnable re-posts itself after each fade, giving a one-second loop until the view is
        // destroyed.
        ticker.post(new Runnable() {
            @Override
            public void run() {
                fadeFlashes();
                ticker.postDelayed(this, 1000);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_help) {
            startActivity(new Intent(activity, FlashHelpActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        scannerLayout = (FrameLayout) view.findViewById(R.id.scanner_layout);
        scannerBeam = (ImageView) view.findViewById(R.id.scanner_beam);
        playPause = (CheckBox) view.findViewById(R.id.play_pause);
        flashOverlay = (MyFlashOverlay) view.findViewById(R.id.flash_overlay);
    }

    @Override
    public void onDestroyView() {
        // The fade ticker runs until the view goes.
        ticker.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void fadeFlashes() {
        if (googleMap == null)
            return;
        // The markers are walked on the main thread because marker calls touch the map.
        Observable.from(googleMap.getMarkers())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Marker>() {

                    @Override
                    public void call(Marker marker) {
                        try {
                            FadingFlash fader = (FadingFlash) marker.getData();
                            // Alpha is applied before it is lowered, so each marker shows its
                            // current value for one tick.
                            marker.setAlpha(fader.alpha);

                            // One sixtieth per one-second tick, so a marker starting at 1 fades
                            // out in about 60 seconds.
                            fader.alpha -= 0.016666668f;
                            if (fader.alpha <= 0) {
                                marker.remove();
                                // Keeps the key map in step with the markers on the map.
                                markersByKey.remove(fader.key);
                            }
                        } catch (NullPointerException e) {
                            // markers without fade data, such as the location marker
                        }
                    }
                });
    }

    /**
     * Keeps a single flash per key computed from its position.
     */
    final void dedupeFlashes(List<Flash> flashes) {
        // Flashes are keyed by a 5-character geohash, a cell a few kilometres across. A later
        // flash in the same cell overwrites an earlier one, so the last one wins. Every flash gets
        // its key, including those dropped. Values come back in ArrayMap order, not in input
        // order.
        ArrayMap<String, Flash> flashMap = new ArrayMap<>(flashes.size());

        for (Flash flash : flashes) {
            String key = GeoHash.geoHashStringWithCharacterPrecision(flash.latitude, flash.longitude, 5);
            flash.setKey(key);
            flashMap.put(key, flash);
        }

        flashes.clear();
        flashes.addAll(flashMap.values());
        Timber.d("Result: %d results", flashes.size());
    }

    private int minDistance(LatLng point, LatLng origin, int minDistance) {
        float[] result = new float[1];
        // Distance is in metres, truncated to int, then compared with the running minimum.
        Location.distanceBetween(point.latitude, point.longitude, origin.latitude, origin.longitude, result);
        return Math.min((int) result[0], minDistance);
    }

    /**
     * Show the listed flashes. Each one with a random delay, so they won't be synchronized.
     */
    final void showFlashes(final List<Flash> flashes) {
        // When the page is not visible, nothing is shown and no next refresh is scheduled here.
        if (!getUserVisibleHint()) {
            return;
        }

        final Projection projection = googleMap.getProjection();
        // Projection restarts from the current view: the origin's map position is remembered, and
        // the overlay offset is reset to match.
        lastCenter = projection.fromScreenLocation(new Point(0, 0));
        flashOverlay.setTranslation(new Point(0, 0));
        Timber.d("Number of flashes: %d", flashes.size());
        final Random random = new Random();

        // Projection and filtering run on a computation thread, and the result is handed to the
        // overlay on the main thread.
        Observable
                .just(flashes)
                .subscribeOn(Schedulers.computation())
                .map(new Func1<List<Flash>, List<MyFlashOverlay.FlashEntry>>() {

                    @Override
                    public List<MyFlashOverlay.FlashEntry> call(final List<Flash> list) {
                        List<MyFlashOverlay.FlashEntry> expanded = new ArrayList<MyFlashOverlay.FlashEntry>(list.size() / 2);
                        for (final Iterator<Flash> i = list.iterator(); i.hasNext(); ) {
                            final Flash flash = i.next();
                            LatLng latLng = flash.toLatLng();
                            Point p = projection.toScreenLocation(latLng);

                            // forceShow flashes skip the screen bounds check.
                            if (!screenRect.contains(p.x, p.y) && !flash.forceShow) {
                                // flash is off-screen, skip it
                                continue;
                            }

                            // Each entry starts at a random offset from 0 to 4999 ms from now, so
                            // flashes do not appear all at once.
                            final int delay = flash.forceShow ? 0 : random.nextInt(5000);
                            expanded.add(new MyFlashOverlay.FlashEntry(p, flash, System.currentTimeMillis() + delay));
                            // Removes the flash from the caller's list. Afterwards that list holds
                            // only skipped off-screen flashes, and it is passed to the overlay as
                            // the flashes without animation.
                            i.remove();
                        }

                        return expanded;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<MyFlashOverlay.FlashEntry>>() {

                    @Override
                    public void call(final List<MyFlashOverlay.FlashEntry> expanded) {

                        // skip when the page is no longer visible
                        if (!getUserVisibleHint()) {
                            return;
                        }

                        flashOverlay.addFlashes(expanded, flashes);
                        Timber.d("Flashes without animation after parsing: %d (with animation: %d)", flashes.size(), expanded.size());
                    }
                });

        // These run right away, without waiting for the pipeline. The next poll comes 10 seconds
        // later.
        setScannerVisible(false);
        updateDistanceLabel();
        scheduleRefresh(10000);
    }

    /**
     * Returns the number of frames whose time is at or before now, capped at the last index. With
     * 5 frames and 2 past it returns 2; with all 5 past it returns 4. Frames with no time are not
     * counted, and an empty list would give -1, which loadSplash prevents.
     */
    private int currentPrecipIndex(Splash splash) {
        long now = System.currentTimeMillis();
        int precipIndex = 0;
        for (Splash.Precip precip : splash.precip) {
            Date dateTime = precip.getDateTime();
            if (dateTime != null && dateTime.getTime() <= now)
                precipIndex++;
        }
        return Math.min(splash.precip.size() - 1, precipIndex);
    }

    @NonNull
    private LatLngBounds boundsAround(LatLng location) {
        double latitude = location.latitude;
        double longitude = location.longitude;
        // 62.5 km expressed in degrees
        double latdiff = 0.561447052574701;
        // Converts 62500 metres to degrees of longitude, which widen towards the poles. At the
        // equator this matches latdiff at 0.5615 degrees; at latitude 60, cos is 0.5, giving 62500
        // / 3189068.5 radians, about 1.123 degrees.
        double lngdiff = 62500.0 / (Math.cos(latitude * Math.PI / 180.0) * 6378137.0) * 180.0 / Math.PI;
        LatLng southWest = new LatLng(latitude - latdiff, longitude - lngdiff);
        LatLng northEast = new LatLng(latitude + latdiff, longitude + lngdiff);
        return new LatLngBounds(southWest, northEast);
    }

    private void onFlashUpdate(FlashResponse response) {
        // The first response only sets the baseline, and its flashes are not shown; a request with
        // that time is sent at once. Later responses are handled off the main thread by
        // FlashResponseHandler.
        if (updateTime == 0) {
            updateTime = response.update;
            scheduleRefresh(0);
        } else {
            Observable
                    .just(response)
                    .subscribeOn(Schedulers.computation())
                    .subscribe(new FlashResponseHandler(this, response));
        }
    }

    private void postFlashUpdate(final FlashResponse response, long delay) {
        // Posting on a view runs the update on the main thread once the remaining scanner time has
        // passed.
        scannerBeam.postDelayed(new Runnable() {
            @Override
            public void run() {
                onFlashUpdate(response);
            }
        }, Math.max(0, delay));
    }

    private void resetLayout() {
        Timber.d("resetting layout");
        // Resetting the time makes the next response a new baseline.
        updateTime = 0;
        if (null != googleMap) {
            for (Marker marker : googleMap.getMarkers()) {
                // The location marker survives the reset; flash markers are removed.
                if (marker == locationMarker) continue;
                marker.remove();
            }
        }
        flashHistory.clear();
        markersByKey.clear();
        flashOverlay.clearFlashes();
    }

    private void updateDistanceLabel() {
        if (getLocation() == null)
            return;
        LatLng location = getLocation().toLatLng();
        int minDistance = Integer.MAX_VALUE;
        // Expired history entries are dropped while the minimum distance over the rest is found.
        Iterator<Pair<Long, ArrayList<LatLng>>> it = flashHistory.iterator();
        while (it.hasNext()) {
            Pair<Long, ArrayList<LatLng>> flashSet = it.next();
            if (flashSet.first <= System.currentTimeMillis()) {
                it.remove();
                continue;
            }
            for (LatLng point : flashSet.second) {
                minDistance = minDistance(point, location, minDistance);
            }
        }
        // The label shows only when a live flash exists and is more than 0 m away after
        // truncation. If the history is empty, the distance stays at MAX_VALUE and the label is
        // hidden.
        if (minDistance > 0 && minDistance < Integer.MAX_VALUE) {
            // Integer division: 10999 m gives 10 km, which still counts as active (10 km or less).
            // Up to 30 km is a warning; beyond that it is inactive.
            int kmDistance = minDistance / 1000;
            if (kmDistance <= 10) {
                infoView.setBackgroundResource(R.drawable.splash_active_background);
            } else if (kmDistance <= 30) {
                infoView.setBackgroundResource(R.drawable.splash_warning_background);
            } else {
                infoView.setBackgroundResource(R.drawable.splash_inactive_background);
            }
            if (kmDistance == Integer.MAX_VALUE || getActivity() == null) {
                infoText.setText("");
            } else {
                // The whole kilometres are converted into the current unit and truncated for
                // display.
                int distance = (int) UnitFormatter.current.convertDistance(kmDistance);
                infoText.setText(getString(R.string.flash_distance, distance, getString(UnitFormatter.current.getUnitNameRes())));
            }
            infoView.setVisibility(View.VISIBLE);
        } else {
            infoView.setVisibility(View.GONE);
        }
    }

    private void loadSplash() {

        // With hd set, only the image overlay can show; otherwise only the tile overlay can. Both
        // also follow the radar toggle.
        if (radarImageOverlay != null)
            radarImageOverlay.setVisible(hd && playPause.isChecked ());
        if (radarOverlay != null) {
            // Clearing the tile cache makes the tiles reload.
            radarOverlay.clearTileCache();
            radarOverlay.setVisible(!hd && playPause.isChecked ());
        }

        if (null == getLocation()) return;

        Response.Listener<Splash> callback = new Response.Listener<Splash>() {
            @Override
            public void onResponse(Splash splash) {

                List<Splash.Precip> precipList = splash.precip;

                // Responses without precipitation frames change nothing, which also keeps
                // currentPrecipIndex from receiving an empty list.
                if (precipList == null || precipList.size() == 0) return;

                // Stored as the URL template used by the tile provider.
                tileEndpoint = splash.metadata.endpoint;
                if (!hd)
                    showRadarTiles(splash);
                else
                    showPrecipGif(splash);
                // The circle centres on the user's location if there is one, else on the summary
                // coordinates.
                if (hasLocation())
                    updateRangeCircle(getLocation().toLatLng());
                else
                    updateRangeCircle(new LatLng(splash.summary.lat, splash.summary.lon));
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // even in case of error show the range circle
                if (!hasLocation()) return;
                // Without a location there is no point to centre on, so nothing is drawn.
                updateRangeCircle(getLocation().toLatLng());
            }
        };

        SplashRequest request = new SplashRequest(getLocation(), hd, callback, errorListener);
        GlobalRequestQueue.get().add(request);
    }

    private void showPrecipGif(Splash splash) {
        // Glide needs a live context, so loading stops once the activity is gone or finishing.
        if (getActivity() == null || getActivity().isFinishing()) return;

        int precipIndex = currentPrecipIndex(splash);
        Splash.Precip activePrecip = splash.precip.get(precipIndex);
        String layerNameHD = activePrecip.layerNameHD;
        if (layerNameHD == null)
            return;
        // For a GIF, only its first frame is placed on the map, as a still image.
        if (layerNameHD.endsWith(".gif")) {
            RequestBuilder<GifDrawable> builder = Glide.with(getContext())
                    .asGif()
                    .load(GlobalRequestQueue.rewrite(layerNameHD));

            builder.into(new SimpleTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable drawable, Transition<? super GifDrawable> glideAnimation) {
                    Bitmap b = drawable.getFirstFrame();
                    setRadarBitmap(b);
                }
            });
        } else {
            RequestBuilder<Bitmap> builder = Glide.with(getContext())
                    .asBitmap()
                    .load(GlobalRequestQueue.rewrite(layerNameHD));

            builder.into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap b, Transition<? super Bitmap> glideAnimation) {
                    setRadarBitmap(b);
                }
            });
        }
    }

    private void updateRangeCircle(LatLng location) {
        // The circle image depends on the unit, so a unit change forces it to be built again.
        if (UnitFormatter.current != units && rangeCircle != null) { // remove circle with other unit
            rangeCircle.remove();
            rangeCircle = null;
        }
        units = UnitFormatter.current;

        // marker at the location
        if (locationMarker != null) {
            // The location marker is created once and moved after that.
            locationMarker.setPosition(location);
        } else {
            locationMarker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(location)
                            .anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.fromResource(locationIconRes))
            );
        }

        // A box 62.5 km each way from the location, sized by boundsAround.
        LatLngBounds bounds = boundsAround(location);
        if (rangeCircle != null) {
            rangeCircle.setPositionFromBounds(bounds);
        } else {
            int circleRes = UnitFormatter.current == UnitFormatter.Unit.METERS ? R.drawable.range_radius_km : R.drawable.range_radius_miles;
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromResource(circleRes);
            rangeCircle = googleMap.addGroundOverlay(
                    new GroundOverlayOptions()
                            .image(descriptor)
                            .positionFromBounds(bounds)
                            .anchor(0f, 1f)
            );
            // Drawn above the radar layers, which use z-index 1.
            rangeCircle.setZIndex(5f);
        }
    }

    private void showRadarTiles(Splash splash) {
        int precipIndex = currentPrecipIndex(splash);
        Splash.Precip activePrecip = splash.precip.get(precipIndex);
        final String layerName = activePrecip.layerName;
        if (layerName == null)
            return;
        // The 256-pixel tile URL is built by filling the template. For example,
        // "{t}/{z}/{x}/{y}.png" with z=7, x=65, y=42 becomes layerName/7/65/42.png, which is then
        // passed through rewrite.
        TileProviderWrapper tileProviderWrapper = new TileProviderWrapper(new UrlTileProvider(256, 256) {
            @Override
            public synchronized URL getTileUrl(int x, int y, int z) {
                try {
                    String url = tileEndpoint
                            .replace("{t}", layerName)
                            .replace("{z}", Integer.toString(z))
                            .replace("{x}", Integer.toString(x))
                            .replace("{y}", Integer.toString(y));
                    return new URL(GlobalRequestQueue.rewrite(url));
                } catch (MalformedURLException e) {
                    // A template that yields a malformed URL stops the app instead of returning no
                    // tile.
                    throw new AssertionError(e);
                }
            }
        }, this);

        // Keeps a single tile overlay.
        if (radarOverlay != null)
            radarOverlay.remove();
        radarOverlay = googleMap.addTileOverlay(
                new TileOverlayOptions()
                        .tileProvider(tileProviderWrapper));
        radarOverlay.setVisible(playPause.isChecked ());
        radarOverlay.setZIndex(1);
    }

    private void setScannerVisible(boolean visible) {
        // Returns early when already in the wanted state, so the animator is not restarted or
        // ended twice.
        if ((scannerLayout.getVisibility() == View.VISIBLE) == visible)
            return;
        if (visible) {
            scannerLayout.setVisibility(View.VISIBLE);
            beamAnimator.start();
        } else {
            beamAnimator.end();
            scannerLayout.setVisibility(View.GONE);
        }
    }

    private void scheduleRefresh(int delay) {
        // Pending refreshes are cleared even when the method then returns, so a paused or hidden
        // page has none left.
        handler.removeCallbacksAndMessages(null);
        if (paused || !getUserVisibleHint())
            return;
        handler.postDelayed(refreshRunnable, delay);
    }

    @Override
    public void onFlashStruck(Flash flash) {
        String key = flash.getKey();
        // A new flash with the same key replaces the old marker and starts again at full alpha.
        Marker marker = markersByKey.remove(key);
        if (marker != null)
            marker.remove();
        marker = googleMap.addMarker(
                new MarkerOptions()
                        .position(flash.toLatLng())
                        .anchor(0.5f, 0.5f)
                        .icon(flashIcon)
        );
        marker.setData(new FadingFlash(1f, key));
        markersByKey.put(key, marker);
    }

    public void showInitialFlash() {
        if (initialFlash == null)
            return;
        final ArrayList<Flash> flashes = new ArrayList<>(1);
        flashes.add(initialFlash);
        // The history entry lets the distance label count this flash for 90 seconds.
        final long endTime = System.currentTimeMillis() + 90000;
        ArrayList<LatLng> latLng = new ArrayList<>();
        latLng.add(initialFlash.toLatLng());
        flashHistory.add(new Pair<>(endTime, latLng));
        // showFlashes is deferred through the view's queue, so it runs on the main thread after
        // pending layout.
        scannerLayout.post(new Runnable() {
            @Override
            public void run() {
                showFlashes(flashes);
            }
        });
        // Cleared so the intent's flash is shown only once.
        initialFlash = null;
    }

    @Override
    protected Ads.TargetZone getAdTargetZone() {
        return Ads.TargetZone.WEERPLAZA_OTHER;
    }

    @Override
    protected int getZoneTitleRes() {
        return R.string.zone_flash_atf;
    }
}
