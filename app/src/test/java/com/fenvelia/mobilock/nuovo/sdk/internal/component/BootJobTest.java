/*
 * Sends a boot-completed broadcast to SimStateChangeReceiver on an enrolled device and checks that
 * the ping and lock-schedule alarms are both scheduled again.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.component;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.LockScheduleAlarm;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After boot the ping and the lock-schedule alarms are armed again. */
@RunWith(RobolectricTestRunner.class)
public class BootJobTest {

    private EnrolledDevice run;

    @After
    public void stop() {
        if (run != null) run.backend.stop();
    }

    @Test
    public void bootArmsThePingAndTheLockScheduleAlarmsAgain() throws Exception {
        run = new EnrolledDevice();
        // The receiver is called directly, so no manifest routing takes part.
        new SimStateChangeReceiver().onReceive(run.app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The alarms are waited for rather than assumed armed when onReceive returns, and both
        // must be present before the extra is read.
        await(() -> run.alarm(NuovoPingAlarm.class) != null && run.alarm(LockScheduleAlarm.class) != null);
        // The ping alarm's saved intent must carry key_post_boot as true. An absent extra reads as
        // the default false and fails the check.
        assertTrue(shadowOf(run.alarm(NuovoPingAlarm.class).operation).getSavedIntent().getBooleanExtra("key_post_boot", false));
    }
}
