/*
 * Checks that settings with device_state 1, fetched by SyncSettingsWorker, lock a device-owner
 * device and that device_state 0 unlocks it. After the lock, the test checks the state report on
 * the backend, the host package among the lock task packages, NuovoHomeScreen enabled and
 * NuovoLauncher started. Building that launcher puts the device in lock task mode, records the
 * host's onDeviceLocked event and starts NuovoHomeScreen. The unlock reports state 0, records
 * onDeviceUnLocked, leaves lock task mode and disables NuovoHomeScreen.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.policy;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities.NuovoHomeScreen;
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities.NuovoLauncher;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalrenor.pay24.Pay24Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * Settings that say locked lock the device (lock task, the lock screen as home, the host told,
 * the state reported); settings that say unlocked undo it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pay24Application.class)
public class LockJobTest {

    private EnrolledDevice run;

    @After
    public void stop() {
        if (run != null) run.backend.stop();
    }

    private boolean reported(int state) {
        // The backend keeps every report, so this matches a report of the given state wherever it
        // sits in the list, not only the latest.
        return run.device.lockStates.stream().anyMatch(s -> s.get("client_state").getAsInt() == state);
    }

    private void serverSays(String settings) {
        // Sync results arrive asynchronously, so every caller awaits the effect it expects.
        run.backend.changeSettings(run.device.id, JsonParser.parseString(settings).getAsJsonObject());
        SyncSettingsWorker.Companion.syncNow();
    }

    @Test
    public void lockedSettingsLockTheDeviceAndUnlockedOnesUnlockIt() throws Exception {
        run = new EnrolledDevice();
        Pay24Application app = (Pay24Application) run.app;
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, NuovoDeviceAdmin.class);
        // The SDK's admin component is made both device owner and active admin before any settings
        // arrive.
        shadowOf(dpm).setDeviceOwner(admin);
        shadowOf(dpm).setActiveAdmin(admin);

        serverSays("{\"device_state\": 1}");
        await(() -> Nuovo.instance().isLocked());
        await(() -> reported(1));
        assertTrue(Arrays.asList(dpm.getLockTaskPackages(admin)).contains(app.getPackageName()));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NuovoHomeScreen.class)));

        // The launcher the SDK starts as home asks the host for its lock screen, else shows its own.
        Intent launcher = shadowOf(app).getNextStartedActivity();
        assertEquals(NuovoLauncher.class.getName(), launcher.getComponent().getClassName());
        // setup runs the launcher through its lifecycle, and the lock task mode, event and home
        // screen asserts below depend on that.
        Robolectric.buildActivity(NuovoLauncher.class, launcher).setup();
        assertEquals(ActivityManager.LOCK_TASK_MODE_LOCKED, app.getSystemService(ActivityManager.class).getLockTaskModeState());
        assertTrue(app.events.contains("onDeviceLocked"));
        // The next start after the launcher is the SDK's own home screen, opened by the launcher.
        assertEquals(NuovoHomeScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        serverSays("{\"device_state\": 0}");
        // The unlock is awaited like the lock, because the sync applies it on another thread.
        await(() -> !Nuovo.instance().isLocked());
        await(() -> reported(0));
        assertTrue(app.events.contains("onDeviceUnLocked"));
        // The lock screen leaves lock task (the packages the device owner permitted stay permitted).
        await(() -> app.getSystemService(ActivityManager.class).getLockTaskModeState() == ActivityManager.LOCK_TASK_MODE_NONE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, NuovoHomeScreen.class)));
    }
}
