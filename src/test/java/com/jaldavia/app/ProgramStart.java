package com.jaldavia.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.RuntimeEnvironment;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapPicture;
import com.androidmapsextensions.StubGoogleMap;
import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.subscription.SubscriptionManager;

/**
 * The start command (see the README): starts the program as Android does, with the local stand-in
 * server, runs the activity that the manifest names as the launcher, and writes what the screen
 * shows to target/start/screen.png and target/start/screen.txt. The device has a location (a fix
 * in Den Haag, the location permission granted), so the launcher's lightning map shows the place,
 * its radar and the strikes around it. While the launcher's class is not in the build, the screen
 * shows what the Application set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ProgramStart {

    @Test
    public void start() throws Exception {
        JaldaViaApplication app = (JaldaViaApplication) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = launchers.get(0).activityInfo.name;
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.080);
        fix.setLongitude(4.310);
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        try (LocalServer server = LocalServer.start()) {
            View screen;
            GoogleMap map = null;
            try {
                Class<? extends Activity> type = Class.forName(launcher).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, launch.setClassName(app, launcher)).setup().get();
                Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.flashFragment);
                // The screen runs for eight seconds, and on until the map has the tiles in view (at
                // most a minute), its clock following real time. Robolectric draws no frames: the
                // strike overlay, which animates as it is drawn, is drawn each frame.
                View overlay = activity.findViewById(R.id.flash_overlay);
                Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
                long start = System.currentTimeMillis();
                while (System.currentTimeMillis() < start + 8000 || System.currentTimeMillis() < start + 60_000
                        && !(map instanceof StubGoogleMap && ((StubGoogleMap) map).tileOverlays.stream().allMatch(layer -> layer.pending.isEmpty()))) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                    if (overlay != null) {
                        overlay.draw(frame);
                    }
                    Thread.sleep(20);
                    map = fragment instanceof FlashFragmentApi ? ((FlashFragmentApi) fragment).googleMap : null;
                }
                screen = activity.getWindow().getDecorView();
            } catch (ClassNotFoundException notBuiltYet) {
                TextView status = new TextView(app);
                status.setTextColor(Color.BLACK);
                status.setBackgroundColor(Color.WHITE);
                status.setText(app.getString(R.string.app_name) + " started\n"
                        + "launcher " + launcher + " is not in the build yet\n"
                        + "request queue: " + (GlobalRequestQueue.get() != null ? "ready" : "missing") + "\n"
                        + "ads: " + (SubscriptionManager.INSTANCE.hasAds() ? "shown (free user)" : "off (subscribed)") + "\n"
                        + "server: " + server.baseUrl());
                screen = status;
            }
            write(screen, map);
        }
    }

    private static void write(View screen, GoogleMap map) throws Exception {
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
        }
        BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        List<String> texts = new ArrayList<>();
        draw(screen, map, graphics, texts);
        Path dir = Paths.get("target/start");
        Files.createDirectories(dir);
        ImageIO.write(image, "png", dir.resolve("screen.png").toFile());
        Files.write(dir.resolve("screen.txt"), texts, StandardCharsets.UTF_8);
    }

    /**
     * Draws the visible views as Robolectric laid them out: colour backgrounds, image frames and
     * texts, and the map from its layers (Robolectric's native graphics don't exist on every machine,
     * so the JVM draws them).
     */
    private static void draw(View view, GoogleMap map, Graphics2D graphics, List<String> texts) throws Exception {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getBackground() instanceof ColorDrawable) {
            graphics.setColor(new java.awt.Color(((ColorDrawable) view.getBackground()).getColor(), true));
            graphics.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
        }
        if (view.getId() == R.id.map && map != null) {
            MapPicture.draw(map, graphics, at[0], at[1]);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            graphics.setColor(java.awt.Color.GRAY);
            graphics.drawRect(at[0], at[1], view.getWidth() - 1, view.getHeight() - 1);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            texts.add(text.getText().toString());
            graphics.setColor(new java.awt.Color(text.getCurrentTextColor(), true));
            graphics.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.round(text.getTextSize())));
            String[] lines = text.getText().toString().split("\n");
            for (int i = 0; i < lines.length; i++) {
                graphics.drawString(lines[i], at[0] + text.getPaddingLeft(),
                        at[1] + text.getPaddingTop() + Math.round(text.getTextSize() * (1.25f * i + 1)));
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                draw(((ViewGroup) view).getChildAt(i), map, graphics, texts);
            }
        }
    }
}
