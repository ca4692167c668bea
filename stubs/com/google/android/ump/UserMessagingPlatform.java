// Stand-in for Google's User Messaging Platform (UMP), whose consent forms come from Google's
// servers. Whether consent is required is decided here from the device's region (its locale's
// country): inside the EEA, the UK and Switzerland a choice is required until the consent
// platform has stored one (the IABTCF_PurposeConsents preference); elsewhere it is not required.
// No Google form can be shown, so a form is dismissed at once and stores no choice.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public final class UserMessagingPlatform {

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context.getApplicationContext());
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }

    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        listener.onConsentFormDismissed(null);
    }
}
