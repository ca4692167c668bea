package com.jaldavia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jaldavia.app.api.volley.GlobalRequestQueue;
import com.jaldavia.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.subscription.SubscriptionManager;

/**
 * The start command (see the README): starts the program as Android does, with the local stand-in
 * server, runs the activity that the manifest names as the launcher, and writes what the screen
 * shows to target/start/screen.png and target/start/screen.txt. While the launcher's class is not
 * in the build, the screen shows what the Application set up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ProgramStart {

    @Test
    public void start() throws Exception {
        JaldaViaApplication app = (JaldaViaApplication) RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(launch, 0);
        String launcher = launchers.get(0).activityInfo.name;
        try (LocalServer server = LocalServer.start()) {
            View screen;
            try {
                Class<? extends Activity> type = Class.forName(launcher).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(type, launch.setClassName(app, launcher)).setup().get();
                long end = System.currentTimeMillis() + 3000;
                TestUtil.await(() -> System.currentTimeMillis() > end);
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
            write(screen);
        }
    }

    private static void write(View screen) throws Exception {
        int width = screen.getResources().getDisplayMetrics().widthPixels;
        int height = screen.getResources().getDisplayMetrics().heightPixels;
        if (screen.getWidth() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        Path dir = Paths.get("target/start");
        Files.createDirectories(dir);
        try (OutputStream out = new FileOutputStream(dir.resolve("screen.png").toFile())) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        Files.write(dir.resolve("screen.txt"), texts, StandardCharsets.UTF_8);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
