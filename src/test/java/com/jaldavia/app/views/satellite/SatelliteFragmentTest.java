package com.jaldavia.app.views.satellite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.androidmapsextensions.StubGoogleMap;
import com.androidmapsextensions.SupportMapFragment;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.jaldavia.app.R;
import com.jaldavia.app.TestUtil;
import com.jaldavia.app.location.JaldaViaLocation;
import com.jaldavia.app.model.SatelliteFrame;
import com.jaldavia.app.views.splash.GoogleMapsSplashFragment;
import com.jaldavia.server.LocalServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The satellite loop over the map of a place, hosted in a test activity (no screen of the app
 * hosts it): the frames of the local server, one after the other every 500 ms, with their time.
 */
@RunWith(RobolectricTestRunner.class)
public class SatelliteFragmentTest {

    public static class SatelliteTestActivity extends AppCompatActivity {
        SatelliteFragment fragment;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme_NoActionBar);
            super.onCreate(savedInstanceState);
            FrameLayout root = new FrameLayout(this);
            root.setId(View.generateViewId());
            setContentView(root);
            fragment = new SatelliteFragment();
            getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        }
    }

    private LocalServer server;
    private StubGoogleMap map;
    /** Requests of the queue not finished yet. */
    private Set<Request<?>> inFlight;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        inFlight = TestUtil.requestsInFlight();
    }

    /** Lets the requests and tile loads in flight end while the server still answers them. */
    @After
    public void stopServer() {
        TestUtil.await(() -> inFlight.isEmpty()
                && (map == null || map.tileOverlays.stream().allMatch(layer -> layer.pending.isEmpty())));
        server.close();
    }

    /** The layer name in the tile URLs of the frame layer on show (the map's own layers lie at 0 and 2). */
    private String shownLayer() {
        StubGoogleMap.StubTileOverlay shown = map.tileOverlays.stream().filter(layer -> layer.zIndex == 1 && layer.visible).findFirst().orElseThrow();
        return ((UrlTileProvider) shown.provider).getTileUrl(0, 0, 1).getPath().split("/")[3];
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void loopsThroughTheSatelliteFramesOfThePlace() {
        JaldaViaLocation amsterdam = new JaldaViaLocation("2759794", "Amsterdam", 52.374, 4.890, "NL", "NH");
        SatelliteTestActivity activity = Robolectric.buildActivity(SatelliteTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SatelliteTestActivity.class).putExtra("location", amsterdam)).setup().get();
        SatelliteFragment fragment = activity.fragment;
        TestUtil.await(() -> inFlight.isEmpty() && fragment.getFrames().size() > 0);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getExtendedMapAsync(ready -> map = (StubGoogleMap) ready);
        shadowOf(Looper.getMainLooper()).idle();
        List<SatelliteFrame> frames = fragment.getFrames();
        assertEquals(5, frames.size());
        assertTrue(server.requests.stream().anyMatch(r -> r.path.equals("/v2/splash/2759794/satellite") && "1".equals(r.query.get("usehd"))));

        TextView time = activity.findViewById(R.id.time_label);
        GoogleMapsSplashFragment.Timeline timeline = activity.findViewById(R.id.timeline);
        assertEquals(frames.size() - 1, timeline.getMax());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.legend_view).getVisibility());
        // The first pass shows every frame at once and ends on the last; then one every 500 ms
        // from the first, with its time.
        assertEquals(frames.get(4).getLayername(), shownLayer());
        assertEquals(View.VISIBLE, time.getVisibility());
        for (int i = 0; i < 3; i++) {
            idleFor(500);
            assertEquals(frames.get(i).getLayername(), shownLayer());
            assertEquals(frames.get(i).time(), time.getText().toString());
        }
        assertEquals(5, map.tileOverlays.stream().filter(layer -> layer.zIndex == 1).count());
        TestUtil.await(() -> new ArrayList<>(server.requests).stream().anyMatch(r -> r.host.equals("tiles.example")
                && r.path.startsWith("/satellite/" + frames.get(2).getLayername() + "/")));
    }
}
