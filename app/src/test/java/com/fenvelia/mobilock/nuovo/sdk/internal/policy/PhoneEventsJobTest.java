/*
 * With settings saying locked stored on the device only, the test sends the two receivers their
 * broadcasts directly. PhoneUnlockedReceiver schedules the ping alarm but leaves the device
 * unlocked. AccountRemovedReceiver applies the stored settings, so the device locks and the host
 * package joins the lock task packages. The backend's settings are never changed, so both
 * receivers act only on the stored copy.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.AccountRemovedReceiver;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.PhoneUnlockedReceiver;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.google.gson.Gson;
import com.jalrenor.pay24.Pay24Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The phone unlocked by its user re-checks the stored settings (a locked device gets its
 * housekeeping: the SDK's work starts again); an account removed re-applies the stored settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pay24Application.class)
public class PhoneEventsJobTest {

    private EnrolledDevice run;

    @After
    public void stop() {
        if (run != null) run.backend.stop();
    }

    @Test
    public void phoneUnlockedAndAccountRemovedActOnTheStoredSettings() throws Exception {
        run = new EnrolledDevice();
        DevicePolicyManager dpm = run.app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(run.app, NuovoDeviceAdmin.class);
        shadowOf(dpm).setDeviceOwner(admin);
        // The helper signs in with check-in alone: the confirmed check-in marks the device enrolled.
        NuovoPreferences.putValue("nu_is_enrolled", true);
        // offMain saves the locked settings away from the main thread. Only the stored copy says
        // locked, and the backend still holds its own settings.
        offMain(() -> {
            SyncSettings.Companion.save(new Gson().fromJson("{\"device_state\": 1}", SyncSettings.class));
            return null;
        });
        // No ping alarm exists yet, so the one awaited after the broadcast was set by the
        // receiver.
        assertNull(run.alarm(NuovoPingAlarm.class));

        new PhoneUnlockedReceiver().onReceive(run.app, new Intent(Intent.ACTION_USER_PRESENT));
        await(() -> run.alarm(NuovoPingAlarm.class) != null);
        // Unlocking the phone restarts the SDK's work but does not apply the stored lock.
        assertFalse(Nuovo.instance().isLocked());

        // The account-removed broadcast re-applies the stored settings, and with device_state 1
        // the device locks.
        new AccountRemovedReceiver().onReceive(run.app, new Intent(AccountManager.ACTION_ACCOUNT_REMOVED));
        await(() -> Nuovo.instance().isLocked());
        // The lock is marked before its steps run: the lock task packages follow.
        await(() -> Arrays.asList(dpm.getLockTaskPackages(admin)).contains(run.app.getPackageName()));
    }
}
