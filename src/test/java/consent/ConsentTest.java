/*
 * Checks how ConsentData derives its status and purpose checks from the IABTCF_PurposeConsents
 * string in the default shared preferences. It also checks when loadAndShowForm calls its dismiss
 * callback: during the call under the default configuration, but not under the nl-rNL qualifier.
 */
package consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Consent is read from the TCF preferences that a consent platform stores.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    private ConsentData withPurposes(String purposes) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Null writes nothing and removes nothing. So the UNKNOWN case holds only while no earlier
        // call in the same test has stored a string.
        if (purposes != null) {
            prefs.putString("IABTCF_PurposeConsents", purposes);
        }
        prefs.commit();
        return ConsentDataFactory.INSTANCE.create();
    }

    @Test
    public void statusFollowsTheStoredPurposes() {
        assertEquals(ConsentStatus.UNKNOWN, withPurposes(null).getConsentStatus());
        assertEquals(ConsentStatus.NO_CONSENT, withPurposes("").getConsentStatus());
        // Ten ones are expected to give PARTIAL and eleven to give FULL, so the step from PARTIAL
        // to FULL falls at the eleventh character.
        assertEquals(ConsentStatus.PARTIAL, withPurposes("1111111111").getConsentStatus());
        assertEquals(ConsentStatus.FULL, withPurposes("11111111111").getConsentStatus());
        assertEquals(ConsentStatus.NO_CONSENT, withPurposes("0000").getConsentStatus());
        // A character other than 0 or 1 must make the status read throw IllegalStateException
        // rather than yield a status.
        assertThrows(IllegalStateException.class, () -> withPurposes("121").getConsentStatus());
    }

    @Test
    public void adsNeedPurposesOneThreeAndFour() {
        // Characters count from purpose one. 1011 grants purposes one, three and four, which meets
        // the required set while hasPurposeOneConsent is expected false. 1000 grants only purpose
        // one, and both results flip.
        assertTrue(withPurposes("1011").hasRequiredPurposes());
        assertFalse(withPurposes("1011").hasPurposeOneConsent());
        assertFalse(withPurposes("1000").hasRequiredPurposes());
        assertTrue(withPurposes("1000").hasPurposeOneConsent());
    }

    @Test
    public void formIsDoneWhenConsentIsNotRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean dismissed = new AtomicBoolean();
        ConsentManagerFactory.INSTANCE.create().loadAndShowForm(activity, e -> null, () -> {
            dismissed.set(true);
            return null;
        });
        // No looper is idled between the call and this check, so the dismiss callback must already
        // have run inside loadAndShowForm.
        assertTrue(dismissed.get());
        assertTrue(ConsentManager.Companion.isNewCmp());
    }

    @Test
    @Config(qualifiers = "nl-rNL")
    public void formIsNotDoneWhileConsentIsRequired() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean dismissed = new AtomicBoolean();
        ConsentManagerFactory.INSTANCE.create().loadAndShowForm(activity, e -> null, () -> {
            dismissed.set(true);
            return null;
        });
        assertFalse(dismissed.get());
    }
}
