package com.jaldavia.app.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.drawerlayout.widget.DrawerLayout;

import app.subscription.SubscriptionManager;

import com.android.volley.Request;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.maps.ShadowZoomButtons;
import com.jaldavia.app.views.settings.EditFavoritesActivity;
import com.jaldavia.server.LocalServer;
import com.revenuecat.purchases.kmp.models.CustomerInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/**
 * The rain map that the splash widget opens (SPLASH_ALARM with a place), its help screen, and the
 * chart, frames and banner of the map, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowZoomButtons.class)
public class SplashActivityTest {

    /** Requests of the queue not finished yet. */
    private Set<Request<?>> inFlight;
    private LocalServer server;
    private ActivityController<SplashActivity> controller;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        inFlight = TestUtil.requestsInFlight();
    }

    @After
    public void stop() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        server.close();
    }

    private static Intent alarm(boolean withPlace) {
        Intent alarm = new Intent("com.jaldavia.app.SPLASH_ALARM");
        // Den Haag: the rain cell of the data set reaches it within minutes and leaves it after
        // about 80, so the forecast frames 2 to 14 have rain, the first and the last none.
        return withPlace ? alarm.putExtra("location", new JaldaViaLocation("2747373", "Den Haag", 52.077, 4.300, "NL", "ZH")) : alarm;
    }

    private SplashMapFragment start(Intent intent) {
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
        controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        return (SplashMapFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment);
    }

    private SplashMapFragment openLoadedMap() {
        SplashMapFragment fragment = start(alarm(true));
        // The map loads on resume and again once the rain summary is in: waits for the tiles of
        // that second load, which the requests' end and the progress bar tell.
        View progress = ((ViewGroup) fragment.requireView().findViewById(R.id.map_container)).getChildAt(1);
        TestUtil.await(() -> inFlight.isEmpty() && fragment.mAlert.length() > 0 && progress.getVisibility() == View.GONE);
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 10, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void alarmWithAPlaceOpensTheAnimatedRainMapOfThePlace() {
        SplashMapFragment fragment = openLoadedMap();
        Context context = fragment.requireContext();

        // The summary: rain on its way, with the time it starts; the warning look.
        assertTrue(fragment.mAlert.getText().toString().matches(context.getString(R.string.splash_rain_expected, "\\d\\d:\\d\\d")));
        assertEquals(View.VISIBLE, fragment.mSplashButton.getVisibility());
        assertEquals(R.drawable.splash_warning_background, shadowOf(fragment.mSplashButton.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_splash, shadowOf(fragment.mSplashIcon.getDrawable()).getCreatedFromResId());

        // Every forecast frame's tiles came from the server; loading is over.
        assertEquals(25, server.requests.stream().filter(r -> r.host.equals("dynmaps.weather.example"))
                .map(r -> r.path.split("/")[3]).collect(Collectors.toSet()).size());
        ViewGroup map = fragment.requireView().findViewById(R.id.map_container);
        assertEquals(View.GONE, map.getChildAt(1).getVisibility());

        // Free user: a banner.
        assertEquals(1, fragment.mBannerContainer.getChildCount());

        // Playing steps through the frames; paused, it stays; played again, it steps on.
        String time = fragment.mLayerTime.getText().toString();
        idleFor(500);
        assertNotEquals(time, time = fragment.mLayerTime.getText().toString());
        fragment.mPlayPause.performClick();
        idleFor(2000);
        assertEquals(time, fragment.mLayerTime.getText().toString());
        fragment.mPlayPause.performClick();
        idleFor(500);
        assertNotEquals(time, fragment.mLayerTime.getText().toString());

        // Drawn frame by frame, the panel with the chart slides open by itself for rain on its way,
        // over the base map from the server.
        View root = controller.get().getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            idleFor(16);
            root.draw(canvas);
        }
        assertTrue(((DrawerLayout) fragment.requireView()).isDrawerOpen(fragment.mDetails));
        TestUtil.await(() -> server.requests.stream().anyMatch(r -> r.host.equals("api.tiles.example")));
    }

    @Test
    public void draggingTheChartShowsTheTouchedFrameAndItsAmount() {
        SplashMapFragment fragment = openLoadedMap();
        View chart = fragment.mChart;
        float step = chart.getWidth() / 25f;
        String rain = fragment.getString(R.string.precip_amount, 2.5f);
        String dry = fragment.getString(R.string.precip_amount, 0f);

        touch(chart, MotionEvent.ACTION_DOWN, 8 * step);
        assertEquals(rain, fragment.mPrecipAmount.getText().toString());
        String time = fragment.mLayerTime.getText().toString();
        // Past the first entry the first shows.
        touch(chart, MotionEvent.ACTION_MOVE, -2 * step);
        assertEquals(dry, fragment.mPrecipAmount.getText().toString());
        // The last entry shows too.
        touch(chart, MotionEvent.ACTION_MOVE, 24 * step);
        assertEquals(dry, fragment.mPrecipAmount.getText().toString());
        assertNotEquals(time, time = fragment.mLayerTime.getText().toString());
        // Past the last entry nothing changes.
        touch(chart, MotionEvent.ACTION_MOVE, chart.getWidth());
        assertEquals(dry, fragment.mPrecipAmount.getText().toString());
        assertEquals(time, fragment.mLayerTime.getText().toString());
        // While the finger is down the animation waits; let go, it plays on as play is checked
        // (from the last frame back to the first after 1.5 s).
        idleFor(2000);
        assertEquals(time, fragment.mLayerTime.getText().toString());
        touch(chart, MotionEvent.ACTION_UP, chart.getWidth());
        idleFor(1500);
        assertNotEquals(time, fragment.mLayerTime.getText().toString());
    }

    @Test
    public void subscribedUserGetsNoBanner() {
        SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(
                Collections.singleton("ads.subscription.year:p1y"),
                Collections.singletonMap("ads.subscription.year:p1y", 2_000_000_000_000L)));
        try {
            assertEquals(0, start(alarm(true)).mBannerContainer.getChildCount());
        } finally {
            SubscriptionManager.INSTANCE.onCustomerInfoUpdated(new CustomerInfo(Collections.emptySet(), Collections.emptyMap()));
        }
    }

    @Test
    public void placeButtonAndHelpOpenTheirScreens() {
        SplashMapFragment map = start(alarm(true));
        Button place = map.requireView().findViewById(R.id.location_button);
        assertEquals("Den Haag", place.getText().toString());
        place.performClick();
        ShadowActivity.IntentForResult favorites = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(EditFavoritesActivity.class.getName(), favorites.intent.getComponent().getClassName());
        assertEquals(10, favorites.requestCode);

        shadowOf(controller.get()).clickMenuItem(R.id.menu_help);
        Intent help = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SplashHelpActivity.class.getName(), help.getComponent().getClassName());

        SplashHelpActivity activity = Robolectric.buildActivity(SplashHelpActivity.class, help).setup().get();
        SplashHelpFragment fragment = (SplashHelpFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals((int) (width * 0.35752213f), fragment.mImage.getLayoutParams().height);
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void alarmWithoutAPlaceFinishes() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, alarm(false)).create().get();
        assertTrue(activity.isFinishing());
        assertFalse(server.requests.stream().anyMatch(r -> r.host.equals("api.forecast.example")));
    }
}
