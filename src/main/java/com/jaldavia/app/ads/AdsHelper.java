package com.jaldavia.app.ads;

import android.app.Activity;

import com.google.android.gms.ads.MobileAds;
import com.jaldavia.app.JaldaViaApplication;

import consent.ConsentData;
import consent.ConsentDataFactory;
import consent.ConsentListener;
import consent.ConsentManager;
import consent.ConsentManagerFactory;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import logging.Logger;

/**
 * Ads set-up for free users: the ads SDK, the consent form of the user messaging platform and the
 * consent state that the cookie wall (AskForCookiesActivity) asks for.
 */
public final class AdsHelper {

    private AdsHelper() {
    }

    /**
     * Starts the ads SDK and shows the consent form where one is required; the callback runs once
     * the form is done with, or could not be shown.
     */
    public static void initialize(Activity activity, Function0<Unit> callback) {
        MobileAds.initialize(activity);
        ConsentManager consentManager = ConsentManagerFactory.INSTANCE.create();
        consentManager.addConsentListener(new ConsentListener() {
            @Override
            public void onConsentFormResult(boolean wasFormShown, ConsentData consentData) {
                callback.invoke();
            }
        });
        consentManager.loadAndShowForm(activity, error -> {
            Logger.error("consent form: " + error);
            callback.invoke();
            return Unit.INSTANCE;
        }, () -> Unit.INSTANCE);
    }

    /**
     * True while the stored consent lacks a purpose that the ads need.
     */
    public static boolean needsCookieConsent() {
        return !ConsentDataFactory.INSTANCE.create().hasRequiredPurposes();
    }

    /**
     * Opens the consent platform's privacy manager.
     */
    public static void showConsentScreen() {
        com.selmemex.mobilesdk.ConsentManager.INSTANCE.showPrivacyManager(JaldaViaApplication.getInstance());
    }
}
