/*
 * Configures the plain Application so Pay24Application's onCreate never runs, then calls three
 * queries on the bare singleton and expects NuovoSdkException from each.
 */
package com.fenvelia.mobilock.nuovo.sdk;

import static org.junit.Assert.assertThrows;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Until init has finished, the guarded queries refuse (no app here starts the SDK). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NuovoBeforeInitTest {

    @Test
    public void theGuardedQueriesThrowBeforeInit() {
        Nuovo nuovo = Nuovo.instance();
        // assertThrows also fails the test if a query returns instead of throwing.
        assertThrows(NuovoSdkException.class, nuovo::isDeviceSupported);
        assertThrows(NuovoSdkException.class, nuovo::getPossibleEnrollmentMode);
        assertThrows(NuovoSdkException.class, nuovo::isDeviceReadyForEnrollment);
    }
}
