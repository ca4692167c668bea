package com.jaldavia.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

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
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import app.subscription.SubscriptionManager;

/**
 * The start command (see the README): starts the program as Android does, with the local stand-in
 * server, runs the activity that the manifest names as the launcher, and writes what the screen
 * shows to target/start/screen.png and target/start/screen.txt. While the launcher's class is not
 * in the build, the screen shows what the Application set up.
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
        BufferedImage image = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(java.awt.Color.WHITE);
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        List<String> texts = new ArrayList<>();
        draw(screen, graphics, texts);
        Path dir = Paths.get("target/start");
        Files.createDirectories(dir);
        ImageIO.write(image, "png", dir.resolve("screen.png").toFile());
        Files.write(dir.resolve("screen.txt"), texts, StandardCharsets.UTF_8);
    }

    /**
     * Draws the visible views as Robolectric laid them out: colour backgrounds, image frames and
     * texts (Robolectric's native graphics don't exist on every machine, so the JVM draws them).
     */
    private static void draw(View view, Graphics2D graphics, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getBackground() instanceof ColorDrawable) {
            graphics.setColor(new java.awt.Color(((ColorDrawable) view.getBackground()).getColor(), true));
            graphics.fillRect(at[0], at[1], view.getWidth(), view.getHeight());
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
                draw(((ViewGroup) view).getChildAt(i), graphics, texts);
            }
        }
    }
}
