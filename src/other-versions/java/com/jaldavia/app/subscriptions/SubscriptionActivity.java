/*
 * Hosts a SubscriptionFragment in a single-fragment layout and launches the purchase intent that
 * fragment hands over. When that purchase returns RESULT_OK, the activity passes RESULT_OK to its
 * own caller and closes.
 */
package com.jaldavia.app.subscriptions;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.jaldavia.app.BaseActivity;
import com.jaldavia.app.R;

public class SubscriptionActivity extends BaseActivity implements SubscriptionFragment.SubscriptionFragmentContract {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_fragment);

        // A restored instance already has its fragment, so adding it again here would stack a
        // second copy.
        if (savedInstanceState == null) {
            e().a().a(R.id.fragment, new SubscriptionFragment()).b();
        }

        g().b(true);
    }

    @Override
    public void launchBuyIntent(PendingIntent intent) {
        try {
            // The request code 1000 is not checked in onActivityResult, so any OK result from any
            // launched request finishes the activity.
            startIntentSenderForResult(intent.getIntentSender(), 1000, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            Log.e("SubscriptionActivity", "Failed to launch intent", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other result codes, such as a cancel, leave the activity open.
        if (resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
