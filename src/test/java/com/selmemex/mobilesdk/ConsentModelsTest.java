/*
 * Checks the consent model records: equality and hash codes by field, getTranslated with a
 * Dutch-only translation map, the "*" name marker, the id written into the TC string for purpose
 * 26, and icon lookup by id.
 */
package com.selmemex.mobilesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import com.selmemex.mobilesdk.model.Purpose;
import com.selmemex.mobilesdk.model.SpecialFeature;
import com.selmemex.mobilesdk.model.Translation;

import org.junit.Test;

import java.util.Collections;
import java.util.Map;

/**
 * The TCF records: equality, translation and the numbering rules.
 */
public class ConsentModelsTest {
    /**
     * Holds a translation only for "nl", with a null third field.
     */
    private final Map<String, Translation> dutch =
            Collections.singletonMap("nl", new Translation("Opslaan", "Op een apparaat", null));

    @Test
    public void recordsCompareTranslateAndNumberByTheirFields() {
        Purpose purpose = new Purpose(1, "Store", "On a device", null, dutch);
        assertEquals(new Purpose(1, "Store", "On a device", null, dutch), purpose);
        assertEquals(new Purpose(1, "Store", "On a device", null, dutch).hashCode(), purpose.hashCode());
        // Records that differ only in their translation map are unequal.
        assertNotEquals(new Purpose(1, "Store", "On a device", null, null), purpose);
        assertNotEquals(new SpecialFeature(1, "Store", "On a device", null, null),
                new SpecialFeature(2, "Store", "On a device", null, null));

        // For "en" getTranslated returns the very same instance.
        assertSame(purpose, purpose.getTranslated("en"));
        // The Dutch name and description replace the English ones, and the translation's null
        // third field comes back as "".
        assertEquals(new Purpose(1, "Opslaan", "Op een apparaat", "", dutch), purpose.getTranslated("nl"));
        // For "de", with no entry, the result has an empty name rather than being the original.
        assertEquals("", purpose.getTranslated("de").getName());

        // Purpose 1 gets " *" appended to its name, while purpose 26 below does not.
        assertEquals("Store *", purpose.getFormattedName());
        // Purpose id 26 is written into the TC string as 2.
        assertEquals(2, new Purpose(26, "Own", null, null, null).getIdForTCString());
        assertEquals("Own", new Purpose(26, "Own", null, null, null).getFormattedName());
        // Id 11 gives 0, no drawable, while id 1 maps to ic_16.
        assertEquals(0, Purpose.Icons.getIconById(11));
        assertEquals(R.drawable.ic_16, Purpose.Icons.getIconById(1));
    }
}
