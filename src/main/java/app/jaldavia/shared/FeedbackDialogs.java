/*
 * Runs the in-app feedback flow. maybeShowFeedback counts the distinct days the app is opened, and
 * once enough have passed it opens a star-rating dialog, at most once every 30 days. A submitted
 * rating of 4 or more leads to a dialog that opens the store listing for this package. A lower
 * rating leads to a dialog that starts an email composer prefilled with app, device and network
 * details. All state lives in the shared_pref_feedback preferences file: a day counter, the last
 * opened date, the time the dialog was last offered, and a flag that stops all further prompts
 * once a rating is submitted.
 */
package app.jaldavia.shared;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.jaldavia.app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public abstract class FeedbackDialogs {

    static void promptContact(final Activity activity) {
        showContactDialog(activity);
    }

    static void promptRate(final Activity activity) {
        showRateDialog(activity);
    }

    private static void showContactDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.feedback_contact_dialog_title)
                .setMessage(R.string.feedback_contact_dialog_message)
                .setCancelable(false);
        // The dialog cannot be cancelled, and its only button goes straight on to the email
        // composer.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> onContactConfirmed(activity, dialog, which))
                .show();
    }

    private static void showRateDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme)
                .setTitle(R.string.feedback_rate_dialog_title)
                .setMessage(R.string.feedback_rate_dialog_message)
                .setCancelable(false);
        builder.setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String appPackageName = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }).show();
    }

    /**
     * Returns null when there is no active network, so callers must check before using the result.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }

    /**
     * Reads versionName from this app's own package info and returns an empty string if the lookup
     * throws.
     */
    public static String getAppVersion(Activity activity) {
        // Extract app versions
        String myVersionName = "";
        try {
            myVersionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return myVersionName;
    }

    /**
     * Does the same lookup for the integer versionCode, where 0 marks a failed lookup.
     */
    private static int getAppVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private static void onContactConfirmed(final Activity activity, DialogInterface dialog, int which) {
        sendFeedbackEmail(activity);
    }

    public static void sendFeedbackEmail(Activity activity) {
        // ACTION_SENDTO with a bare mailto: URI lets only email apps answer. The recipient,
        // subject and body travel as extras.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));

        String myVersionName = getAppVersion(activity);
        // install_id falls back to an empty string, but push_id has no empty default and may be
        // null.
        String install_id = PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.install_id_key), "");
        String push_id = PreferenceManager.getDefaultSharedPreferences(activity).getString("push_id", null);
        String android_version = android.os.Build.VERSION.RELEASE;
        String android_model = android.os.Build.MODEL;
        NetworkInfo networkInfo = getNetworkInfo(activity);
        // no active network while offline
        String networkType = networkInfo != null ? networkInfo.getTypeName() : null;
        // The template's placeholders are filled in this fixed order: version name, version code,
        // OS release, device model, network type, install id, push id, then the contact dialog
        // title. Reordering these arguments changes what lands in each slot.
        String body = String.format(activity.getString(R.string.feedback_mail_body),
                myVersionName,
                Integer.toString(getAppVersionCode(activity)),
                android_version,
                android_model,
                networkType,
                install_id,
                push_id,
                activity.getString(R.string.feedback_contact_dialog_title));
        // The recipient address comes from a string resource formatted with one argument.
        String email = activity.getString(R.string.feedback_to_email_address, "exampleapp");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        // The subject is the submit label, a colon, the app name and the suffix - Android.
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.feedback_submit_button) + ": " + activity.getString(R.string.app_name) + " - Android");
        intent.putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs a screen view, then shows a non-cancelable rating dialog built from
     * dialog_feedback_rating. Not now simply closes it.
     */
    public static void showFeedbackDialog(final Activity activity) {
        final AnalyticsTracker tracker = AnalyticsTracker.INSTANCE;
        tracker.setCurrentScreen(activity, "feedback");
        tracker.trackScreenView("FeedbackPopup", "/feedback/");
        View contentView = activity.getLayoutInflater().inflate(R.layout.dialog_feedback_rating, null);
        final RatingBar rating = contentView.findViewById(R.id.feedback_ratingBar);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setView(contentView)
                .setTitle(String.format(activity.getString(R.string.feedback_title), activity.getString(R.string.app_name)))
                .setMessage(R.string.rateapp_message)
                .setCancelable(false);
        builder.setNegativeButton(R.string.not_now, null)
                .setPositiveButton(R.string.feedback_submit_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A rating of zero means no stars were picked. An info dialog appears, and its OK
                // reopens this whole dialog, so the user loops until a rating is given or Not now
                // is chosen.
                if (rating.getRating() == 0) { //No rate was given so show popup again
                    new AlertDialog.Builder(activity, R.style.AlertDialogTheme).setTitle(R.string.feedback_submit_button).setCancelable(false)
                            .setMessage(R.string.rateapp_message)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    showFeedbackDialog(activity);
                                }
                            }).show();
                } else {
                    // Any non-zero rating sets the flag that makes maybeShowFeedback return at
                    // once from then on, whichever prompt follows.
                    activity.getSharedPreferences("shared_pref_feedback", Context.MODE_PRIVATE).edit().putBoolean("already_feedback_given", true).apply();
                    // Ratings of 4 and up go to the store prompt; anything lower, for example 3 or
                    // 1, goes to the contact prompt.
                    if (rating.getRating() >= 4) {
                        promptRate(activity);
                    } else {
                        promptContact(activity);
                    }
                }
            }
        }).show();
    }

    /**
     * Each call either advances the day counter or, once that counter has reached 5, decides
     * whether the rating dialog is due.
     */
    public static void maybeShowFeedback(Activity activity) {
        SharedPreferences sharedPref = activity.getSharedPreferences("shared_pref_feedback", Context.MODE_PRIVATE);
        if (sharedPref.getBoolean("already_feedback_given", false))
            return; // Already given feedback so no need to disturb user
        // The counter defaults to 1 and rises by one on the first call of each new calendar day.
        // Starting from 1, calls on four different days bring it to 5, after which this counting
        // branch is skipped.
        int appOpenedCount = sharedPref.getInt("opened_counter", 1);
        if (appOpenedCount < 5) {
            // Count the distinct days on which the app was opened
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Dates are compared as yyyy-MM-dd text in the default locale, so several calls on the
            // same day count only once.
            String currentDateString = formatter.format(new Date());
            String prevopendate = sharedPref.getString("last_opened_date", "");
            if (!currentDateString.equals(prevopendate)) {
                sharedPref.edit().putString("last_opened_date", currentDateString).putInt("opened_counter", appOpenedCount + 1).apply();
            }
            return;
        }
        // Check if the dialog was last shown at least 30 days ago
        long postponedTimeMillis = sharedPref.getLong("postponed_time_in_ms", 0);
        // The stored time defaults to 0, so the first check after counting finishes sees a gap of
        // decades and shows the dialog immediately.
        long differenceTimeMillis = System.currentTimeMillis() - postponedTimeMillis;
        long differenceDays = TimeUnit.MILLISECONDS.toDays(differenceTimeMillis);
        if (differenceDays >= 30) {
            // The timestamp is saved before the dialog shows, so dismissing it with Not now still
            // means another 30-day wait before the next offer.
            sharedPref.edit().putLong("postponed_time_in_ms", System.currentTimeMillis()).apply();
            showFeedbackDialog(activity);
        }
    }
}
