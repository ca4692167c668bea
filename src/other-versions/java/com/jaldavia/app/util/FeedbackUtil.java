/*
 * Asks the user for a star rating once the app has been opened on enough separate days, then again
 * every 30 days, and routes the answer: high ratings lead to a store review prompt and lower ones
 * to an e-mail prompt. All state lives in the "shared_pref_feedback" preferences: a day counter
 * with the last counted date, the time the dialog was last shown, and a flag that stops all asking
 * once a nonzero rating is submitted. maybeShowFeedback is the entry point, and the dialog methods
 * chain into one another through click listeners.
 */
package com.jaldavia.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.RatingBar;

import butterknife.ButterKnife;

import com.jaldavia.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FeedbackUtil {

    // ask again after this amount of days
    private static final int ASK_AGAIN_AFTER_DAYS = 30;

    // ask first after this number of opens
    private static final int ASK_AT_n_OPENS = 5;

    /**
     * Show the initial question whether the user likes the app.
     */
    public static void showFeedbackDialog(final Activity activity) {
        View view = activity.getLayoutInflater().inflate(R.layout.feedback, null);
        final RatingBar ratingBar = (RatingBar) ButterKnife.findById(view, R.id.feedback_rating);

        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .b(view)
                .a(String.format(activity.getString(R.string.like_rain_alarm), activity.getString(R.string.app_name)))
                .b(R.string.touch_star_to_rate)
                .a(false)
                .b(R.string.not_now, null) // ask again later
                .a(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A zero rating means no star was touched; confirming the info prompt
                        // reopens the rating dialog from scratch.
                        if (ratingBar.getRating() == 0) {
                            // reject empty selection
                            new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle).a(R.string.rate).a(false).b(R.string.touch_star_to_rate).a(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showFeedbackDialog(activity);
                                }
                            }).c();
                        } else {
                            // remember that feedback was given, so the dialog is not shown again
                            activity.getSharedPreferences("shared_pref_feedback", Context.MODE_PRIVATE)
                                    .edit()
                                    .putBoolean("already_feedback_given", true)
                                    .apply();

                            // The given-feedback flag is stored before either follow-up prompt, so
                            // cancelling that prompt still ends all future asking. Ratings of 4 or
                            // more go to the review prompt, and any rating above 0 and below 4
                            // goes to the e-mail prompt.
                            if (ratingBar.getRating() >= 4f) {
                                showWriteReviewDialog(activity);
                            } else {
                                showFeedbackEmailDialog(activity);
                            }
                        }
                    }
                })
                .c();
    }

    private static void showWriteReviewDialog(final Activity activity) {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .a(R.string.write_a_review_title)
                .b(R.string.write_a_review_message)
                .a(false)
                .b(android.R.string.cancel, null)
                .a(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = activity.getPackageName(); // getPackageName() from Activity object
                        // Opens a market view intent for this app's own package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                    }
                })
                .c();
    }

    private static void showFeedbackEmailDialog(final Activity activity)
    {
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .a(R.string.feedback_title)
                .b(R.string.feedback_message)
                .a(false)
                .a(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A mailto SENDTO intent whose subject is the rate string and the app name
                        // joined by ": ".
                        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "feedback@app.example", null));
                        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.rate) + ": " + activity.getString(R.string.app_name));
                        activity.startActivity(intent);
                    }
                })
                .c();
    }

    /**
     * Counts on how many days the app was opened (at most once per day).
     * Once it was opened on 'ASK_AT_n_OPENS' days, the feedback dialog is shown
     * every 'ASK_AGAIN_AFTER_DAYS' days until feedback was given.
     */
    public static void maybeShowFeedback(final Activity activity) {
        final SharedPreferences sharedPref = activity.getSharedPreferences("shared_pref_feedback", Context.MODE_PRIVATE);

        // only if not yet rated ...
        if (!sharedPref.getBoolean("already_feedback_given", false)) {
            // A missing counter reads as 1 and the first counted day stores 2, so the counter
            // reaches 5 on the fourth distinct day, and the dialog can appear from the next call
            // on.
            int numberOfOpened = sharedPref.getInt("opened_counter", 1);
            // ASK_AT_n_OPENS times opened at least
            if (numberOfOpened < ASK_AT_n_OPENS) {
                // The local calendar date, so comparing it with the stored string counts each day
                // once.
                final String today = (new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())).format(new Date());
                // count once a day
                if (!today.equals(sharedPref.getString("last_opened_date", ""))) {
                    sharedPref.edit()
                            .putString("last_opened_date", today)
                            .putInt("opened_counter", ++numberOfOpened)
                            .apply();
                }
            } else {
                // ask again periodically (default: 30 days)
                final long timeLastAsked = sharedPref.getLong("postponed_time_in_ms", 0);
                // The stored time is 0 when the dialog was never shown, so the first check past
                // the threshold passes at once; toDays truncates, so 29 days and 23 hours still
                // counts as 29 and waits.
                if (TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis() - timeLastAsked) >= ASK_AGAIN_AFTER_DAYS) {
                    // ask again
                    sharedPref.edit().putLong("postponed_time_in_ms", System.currentTimeMillis()).apply();
                    // The time is stored before the dialog shows, so a "not now" dismissal waits
                    // another 30 days.
                    showFeedbackDialog(activity);
                }
            }
        }
    }
}
