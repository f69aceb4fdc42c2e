/*
 * Runs NuovoPreferences through one pass: initialise on the Robolectric application, write one
 * value of each kind, read each back, then clear. putValue's boolean says whether anything was
 * written: String, Int, Boolean, Long and Float give true, while a Double and null give false.
 * Absent keys fall back: getInt returns the default passed in, and after clear getString gives
 * null and getBoolean gives false.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NuovoPreferencesTest {

    @Test
    public void supportedTypesRoundTripAndOthersWriteNothing() {
        Context context = RuntimeEnvironment.getApplication();
        // no keystore here: the code's own fallback to plain preferences runs
        NuovoPreferences.initialise(context);

        assertTrue(NuovoPreferences.putValue("enrollment_code", "ABC-123"));
        assertTrue(NuovoPreferences.putValue("lock_state", 2));
        assertTrue(NuovoPreferences.putValue("nu_is_locked", true));
        // 1700000000000 is beyond Int's range, so it comes back intact only if kept as a Long.
        assertTrue(NuovoPreferences.putValue("last_ping_to_server", 1700000000000L));
        assertTrue(NuovoPreferences.putValue("ratio", 0.5f));
        assertFalse(NuovoPreferences.putValue("as_double", 0.5d));
        assertFalse(NuovoPreferences.putValue("as_null", null));

        assertEquals("ABC-123", NuovoPreferences.INSTANCE.getString("enrollment_code"));
        assertEquals(2, NuovoPreferences.getInt("lock_state", -1));
        assertTrue(NuovoPreferences.getBoolean("nu_is_locked"));
        assertEquals(1700000000000L, NuovoPreferences.getLong("last_ping_to_server", -1L));
        assertEquals(0.5f, NuovoPreferences.getFloat("ratio"), 0f);
        // nu_prefs is opened directly to show that the refused double left no key behind.
        assertFalse(context.getSharedPreferences("nu_prefs", 0).contains("as_double"));
        assertEquals(-1, NuovoPreferences.getInt("missing", -1));

        NuovoPreferences.clear();
        assertNull(NuovoPreferences.getString("enrollment_code"));
        assertFalse(NuovoPreferences.getBoolean("nu_is_locked"));
    }
}
