/*
 * Takes one enrolled device, which is device owner, holds phone-state permission and has a ready
 * SIM, through SIM changes checked against a mapped subscriber id. The mapping is written both to
 * the backend and to the settings stored on the device, and simChanged drives the SIM receiver
 * directly. An unmapped id must lock the device and report sim_swap_lock, and the mapped id must
 * unlock it and report sim_swap_unlock. A sync that turns lock_on_sim_change off must also unlock
 * it. The unlock checks run while the test holds the backend's lock.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.reported;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.SimStateChangeReceiver;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/** A SIM the admin did not map locks the device and reports it; the mapped SIM unlocks it. */
@RunWith(RobolectricTestRunner.class)
public class SimSwapJobTest {

    /**
     * Kept in a field so stop can shut its backend down after the test, even when the test failed.
     */
    private EnrolledDevice run;

    @After
    public void stop() {
        if (run != null) run.backend.stop();
    }

    private void simChanged() {
        // Calls onReceive synchronously with a loaded-SIM extra instead of broadcasting, so the
        // SIM check starts at once.
        new SimStateChangeReceiver().onReceive(run.app, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
    }

    @Test
    public void anUnmappedSimLocksAndReportsAndTheMappedSimUnlocks() throws Exception {
        run = new EnrolledDevice();
        shadowOf(run.app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(new ComponentName(run.app, NuovoDeviceAdmin.class));
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = DeviceUtils.INSTANCE.getTelephonyManager();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // This id differs from the one mapped below, so the first check finds an unmapped SIM.
        shadowOf(telephony).setSubscriberId("310260000000001");

        // The admin maps the device to one SIM, on the server and in the settings the device holds.
        JsonObject mapped = new JsonObject();
        mapped.addProperty("lock_on_sim_change", true);
        mapped.add("mapped_imsi", new Gson().toJsonTree(Arrays.asList("310260000000002")));
        // The mapping goes to the server and is also saved locally, so the first SIM check sees it
        // without waiting for a sync.
        run.backend.changeSettings(run.device.id, mapped);
        offMain(() -> {
            SyncSettings.Companion.save(new Gson().fromJson(mapped, SyncSettings.class));
            return null;
        });

        simChanged();
        await(() -> Nuovo.instance().isLocked());
        // reported checks that the backend got lock state 1 with reason sim_swap_lock for this
        // device's client state.
        await(() -> reported(Collections.singletonList(run.device.clientState), 1, "sim_swap_lock"));

        // Switching to the mapped id must unlock the device and store the unlock before any server
        // reply is possible.
        shadowOf(telephony).setSubscriberId("310260000000002");
        unlockedAndStoredSoBeforeTheServerAnswers();
        await(() -> reported(Collections.singletonList(run.device.clientState), 0, "sim_swap_unlock"));

        // Locked by a SIM swap again, then the admin turns the SIM lock off: the next check unlocks.
        shadowOf(telephony).setSubscriberId("310260000000001");
        simChanged();
        await(() -> reported(Collections.singletonList(run.device.clientState), 1, "sim_swap_lock"));
        // Only the flag changes on the server, and the await on isLockOnSimSwap makes sure the
        // sync has stored it before the next SIM check.
        run.backend.changeSettings(run.device.id, JsonParser.parseString("{\"lock_on_sim_change\": false}").getAsJsonObject());
        SyncSettingsWorker.Companion.syncNow();
        await(() -> !stored().isLockOnSimSwap());
        // The subscriber id is still the unmapped one, so this unlock can only come from the flag
        // being off.
        unlockedAndStoredSoBeforeTheServerAnswers();
    }

    /**
     * Wraps the off-main read in an AssertionError so it can be used inside await lambdas, which
     * cannot throw checked exceptions.
     */
    private SyncSettings stored() {
        try {
            return offMain(SyncSettings.Companion::getSettingsOnCallingThread);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The server is held meanwhile, so no answer of its own stores the settings. */
    private void unlockedAndStoredSoBeforeTheServerAnswers() throws Exception {
        // The SIM change and both checks run inside the block, so the backend stays held for as
        // long as the await takes, up to its full timeout.
        synchronized (run.backend) {
            simChanged();
            await(() -> !Nuovo.instance().isLocked());
            // isLocked false in the stored settings shows the unlock was persisted, not only
            // reflected in Nuovo's state.
            assertFalse(stored().isLocked());
        }
    }
}
