/*
 * Checks under Robolectric that an ACTION_LOCALE_CHANGED broadcast gives the app's existing
 * notification channels the names from the current string resources, while their importance and
 * their number stay the same.
 */
package com.jaldavia.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * After a locale change the receiver of the manifest names the existing notification channels anew.
 */
@RunWith(RobolectricTestRunner.class)
public class LocaleChangeBroadcastReceiverTest {

    @Test
    public void aLocaleChangeRenamesTheExistingChannelsAndKeepsTheirSettings() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = context.getSystemService(NotificationManager.class);
        // The starting names are fixed strings, not resources, so each assertion below on a name
        // can pass only if the broadcast renamed that channel.
        notifications.createNotificationChannel(new NotificationChannel("flash", "Bliksem", NotificationManager.IMPORTANCE_HIGH));
        notifications.createNotificationChannel(new NotificationChannel("notifications", "Meldingen", NotificationManager.IMPORTANCE_LOW));

        context.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Robolectric delivers the broadcast through the main looper, so idling it runs the
        // receiver before the assertions.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(context.getString(R.string.channel_flash), notifications.getNotificationChannel("flash").getName());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("flash").getImportance());
        assertEquals(context.getString(R.string.app_name), notifications.getNotificationChannel("notifications").getName());
        // A count of two shows that the existing channels were renamed and no new ones were added.
        assertEquals(2, notifications.getNotificationChannels().size());
    }
}
