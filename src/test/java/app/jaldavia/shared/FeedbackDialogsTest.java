/*
 * Checks the rate-the-app prompt of FeedbackDialogs end to end: when maybeShowFeedback first shows
 * it, that it then stays away, and what the two dialog steps do after a rating. The first test
 * writes earlier open dates straight into the prompt's preferences file to fake use on several
 * days, then drives the rating and follow-up dialogs through their buttons and inspects the mail
 * intent that results. The second test calls showFeedbackDialog directly on a device where no
 * activity resolves, so that both rating branches can be checked for not ending the screen.
 */
package app.jaldavia.shared;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jaldavia.app.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import identity.PublisherIdProvider;

/**
 * The rate-the-app prompt: when it comes, and where a rating leads.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogsTest {

    /**
     * Clicks a dialog button, then runs the tasks posted to the main looper, so that the next
     * dialog or started activity already exists when the caller checks for it.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void promptComesAfterFourDaysOfUseAndALowRatingMailsFeedback() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The prompt keeps its open dates and given-feedback flag in this file, so the test can
        // read and rewrite them.
        SharedPreferences prefs = activity.getSharedPreferences("shared_pref_feedback", 0);
        String installId = PublisherIdProvider.getInstance().getPublisherId();
        FeedbackDialogs.maybeShowFeedback(activity);
        FeedbackDialogs.maybeShowFeedback(activity);
        // Each pass stores a different earlier date as the last open, so the next call sees a new
        // day of use rather than a second open on the same day.
        for (int day = 2; day <= 4; day++) {
            // The last open was on another day.
            prefs.edit().putString("last_opened_date", "2000-01-0" + day).commit();
            FeedbackDialogs.maybeShowFeedback(activity);
        }
        // Five calls, two of them on the same first day, are still not enough for the prompt.
        assertNull(ShadowDialog.getLatestDialog());
        FeedbackDialogs.maybeShowFeedback(activity);
        // The sixth call is the first that shows the rating dialog.
        AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(rating);
        // Postponed for 30 days once shown.
        FeedbackDialogs.maybeShowFeedback(activity);
        assertSame(rating, ShadowDialog.getLatestDialog());

        ((RatingBar) rating.findViewById(R.id.feedback_ratingBar)).setRating(2);
        // Two stars and the positive button mark the feedback as given and bring up a second
        // dialog.
        click(rating, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("already_feedback_given", false));
        // The second dialog's positive button is what starts the mail app.
        click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);

        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"exampleapp@feedback.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The mail body carries the install id, so the feedback can be matched to this install.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Install id: " + installId));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version: 1.0-SNAPSHOT (666)"));
    }

    @Test
    public void withoutAStoreOrAMailAppARatingLeavesTheScreenAsItIs() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // No app on the device handles the store page or the mail.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Five stars takes the store-page branch and two stars the mail branch, so both are run
        // with no handler for their intent.
        for (float stars : new float[]{5, 2}) {
            FeedbackDialogs.showFeedbackDialog(activity);
            AlertDialog rating = (AlertDialog) ShadowDialog.getLatestDialog();
            ((RatingBar) rating.findViewById(R.id.feedback_ratingBar)).setRating(stars);
            click(rating, DialogInterface.BUTTON_POSITIVE);
            click((AlertDialog) ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        }
        // Neither failed start may finish the host activity.
        assertFalse(activity.isFinishing());
    }
}
