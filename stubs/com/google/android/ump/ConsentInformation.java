// Stand-in for UMP's consent information (see UserMessagingPlatform for how it decides).
package com.google.android.ump;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Unlike UMP, which asks Google's servers, requestConsentInfoUpdate here sets the status from the
 * locale's country and the stored IABTCF_PurposeConsents preference, ignores its activity and
 * parameters, and always calls the success listener, never the failure one.
 */
public final class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    private static final List<String> CONSENT_REGION = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ",
            "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT",
            "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB", "CH");

    private final Context context;
    private int status = ConsentStatus.UNKNOWN;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public int getConsentStatus() {
        return status;
    }

    public void requestConsentInfoUpdate(android.app.Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener onSuccess,
                                         OnConsentInfoUpdateFailureListener onFailure) {
        if (!CONSENT_REGION.contains(Locale.getDefault().getCountry())) {
            status = ConsentStatus.NOT_REQUIRED;
        } else if (PreferenceManager.getDefaultSharedPreferences(context).contains("IABTCF_PurposeConsents")) {
            status = ConsentStatus.OBTAINED;
        } else {
            status = ConsentStatus.REQUIRED;
        }
        onSuccess.onConsentInfoUpdateSuccess();
    }
}
