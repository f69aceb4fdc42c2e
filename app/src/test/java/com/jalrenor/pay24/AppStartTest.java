package com.jalrenor.pay24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.widget.TextView;

import com.fenvelia.mobilock.nuovo.sdk.EnrollmentMode;
import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.SDK_TYPE;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The app as the host runs it: Robolectric creates Pay24Application from the manifest, which starts
 * the SDK against the backend stand-in (its port is the one the manifest's server_url names).
 * The SDK is one object per process (and Robolectric keeps it between tests), so one run walks
 * through the jobs in order.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static BackendServer backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendServer("KEY-1");
        backend.start(8443);
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static boolean heard(Pay24Application app, String event) {
        for (String e : app.events) {
            if (e.startsWith(event)) return true;
        }
        return false;
    }

    @Test
    public void theHostStartsTheSdkAndADeviceEnrols() throws Exception {
        // The host made the Application from the manifest; the SDK tells it it is ready.
        Pay24Application app = (Pay24Application) RuntimeEnvironment.getApplication();
        // A device has an Android id (every request carries it), which Robolectric leaves unset.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "app-start-device");
        Nuovo nuovo = Nuovo.instance();
        await(() -> heard(app, "onLibraryInitialised"));

        // The queries answer from the device.
        // Not device owner: the device can enrol as device owner, but not yet.
        assertTrue(nuovo.isDeviceSupported());
        assertEquals(EnrollmentMode.DEVICE_OWNER, nuovo.getPossibleEnrollmentMode());
        assertFalse(nuovo.isDeviceReadyForEnrollment());
        assertFalse(nuovo.isEnrolled());
        assertFalse(nuovo.isLocked());
        assertEquals(SDK_TYPE.FULL, nuovo.sdkType());

        // The identifiers as JSON.
        JSONObject json = new JSONObject(DeviceInfoReport.getDeviceInfoJson());
        assertEquals(Build.MANUFACTURER, json.getString("Make:"));
        assertEquals(Build.MODEL, json.getString("Model:"));
        assertEquals("Android", json.getString("OS#:"));

        // On a device that is not ready: the not-ready dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Nuovo.instance().enrollDevice(activity, "KEY-1");
        assertTrue(heard(app, "onEnrollmentStatusUpdated NOT_READY_FOR_INLINE_ENROLLMENT"));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(com.fenvelia.mobilock.nuovo.sdk.R.string.nuovo_device_not_ready), message.getText().toString());

        // The device-admin request carries the host's text; cancelling is posted.
        Nuovo.instance().onActivateDeviceAdmin("The host explains");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.getAction());
        assertEquals("The host explains", request.getStringExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION));

        Nuovo.instance().onDeviceAdminActivationCancelled();
        assertTrue(heard(app, "onEnrollmentStatusUpdated ENROLLMENT_CANCELLED_BY_USER"));

        // Once this app is device owner (as provisioning makes it): an empty key starts no
        // check-in, a wrong one fails, the known one enrols through check-in, confirmation and
        // the device-info upload.
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // The device is online (WorkManager runs the device-info upload on a validated network).
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, NuovoDeviceAdmin.class));
        assertTrue(Nuovo.instance().isDeviceReadyForEnrollment());

        Nuovo.instance().enrollDevice(activity, "");
        assertFalse(heard(app, "onEnrollmentStatusUpdated IN_PROGRESS"));
        assertEquals(null, backend.device(1));

        // The server cannot be reached: the check-in fails and the key is kept for the next start.
        backend.stop();
        Nuovo.instance().enrollDevice(activity, "KEY-1");
        await(() -> heard(app, "onEnrollmentStatusUpdated FAILED"));
        assertEquals("KEY-1", NuovoPreferences.getString("enrollment_code"));
        backend.start(8443);

        app.events.clear();
        Nuovo.instance().enrollDevice(activity, "WRONG");
        await(() -> heard(app, "onEnrollmentStatusUpdated FAILED 2002 unknown enrollment code"));
        assertFalse(Nuovo.instance().isEnrolled());

        // A SIM whose subscription gives no phone number or card id is reported all the same.
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(
                SubscriptionInfoBuilder.newBuilder().setId(1).setSimSlotIndex(0).setCarrierName("Carrier").buildSubscriptionInfo());
        app.events.clear();
        Nuovo.instance().enrollDevice(activity, "KEY-1");
        assertTrue(heard(app, "onEnrollmentStatusUpdated IN_PROGRESS"));
        await(() -> heard(app, "onEnrollmentStatusUpdated ENROLLED"));
        assertTrue(Nuovo.instance().isEnrolled());
        await(() -> backend.device(1) != null && backend.device(1).info.size() > 0);
        assertTrue(backend.device(1).confirmed);
        assertEquals("Carrier", backend.device(1).info.getAsJsonArray("sim_info").get(0).getAsJsonObject().get("carrier").getAsString());
    }
}
