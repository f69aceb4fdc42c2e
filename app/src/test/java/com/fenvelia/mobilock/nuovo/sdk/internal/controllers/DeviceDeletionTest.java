package com.fenvelia.mobilock.nuovo.sdk.internal.controllers;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static com.fenvelia.mobilock.nuovo.sdk.internal.push.PushDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;

import androidx.work.WorkManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushDevice;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.DeviceInfoWork;
import com.google.gson.JsonObject;

import com.jalrenor.pay24.Pay24Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A delete-device push, or a 401 in a worker, resets the SDK. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pay24Application.class)
public class DeviceDeletionTest {

    private PushDevice device;

    @After
    public void stopBackend() {
        if (device != null) device.backend.stop();
    }

    @Test
    public void aDeleteDevicePushAndAnUnauthorisedWorkerResetTheSdk() throws Exception {
        device = new PushDevice();
        device.enrol();
        NuovoInternal sdk = (NuovoInternal) Nuovo.instance();
        DevicePolicyManager dpm = (DevicePolicyManager) device.app.getSystemService(Context.DEVICE_POLICY_SERVICE);

        // The home screen's refresh syncs the settings, which the device stores.
        EventBus.INSTANCE.refresh();
        await(() -> storedSettings(sdk) != null);

        JsonObject delete = device.push("nuovo.delete_device", null, null);
        await(() -> device.heard("onEnrollmentStatusUpdated DEVICE_DELETED"));
        await(() -> device.acked(delete));
        await(() -> !Nuovo.instance().isEnrolled());
        // Robolectric's policy manager models the admin's removal (not clearDeviceOwnerApp).
        assertFalse(dpm.isAdminActive(new ComponentName(device.app, NuovoDeviceAdmin.class)));
        await(() -> storedSettings(sdk) == null);

        // Enrolled again, the server no longer knows the device's token: the next worker's 401
        // resets the SDK the same way.
        device.app.events.clear();
        device.enrol();
        AuthTokenManager.setToken("revoked");
        WorkManager.getInstance().enqueue(DeviceInfoWork.Companion.createRequest());
        await(() -> device.heard("onEnrollmentStatusUpdated DEVICE_DELETED"));
        assertFalse(Nuovo.instance().isEnrolled());
        assertEquals(null, AuthTokenManager.getToken());
    }

    /** Room is read off the main thread, as the SDK reads it. */
    private static SyncSettings storedSettings(NuovoInternal sdk) {
        try {
            return offMain(() -> sdk.database$app_fullsdkRelease().settingsDao().getSettings());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
