package com.jalrenor.pay24;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.widget.TextView;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import backend.BackendServer;

/**
 * The README's start (not part of the test suite): Robolectric hosts the app as Android would,
 * creating Pay24Application from the manifest, with the backend stand-in running on the port the
 * manifest's server_url names. It enrols with the key given as -Dstart.key and prints what the SDK
 * told the app, the device-info JSON and what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        String key = System.getProperty("start.key", "KEY-1");
        BackendServer backend = new BackendServer(key);
        backend.start(8443);
        try {
            Pay24Application app = (Pay24Application) RuntimeEnvironment.getApplication();
            // A device has an Android id (every request carries it), which Robolectric leaves unset.
            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "app-start-device");
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity activity = launch != null
                    ? Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get()
                    : Robolectric.buildActivity(Activity.class).setup().get();
            settle(app, "onLibraryInitialised");

            // The device is online (WorkManager runs the device-info upload on a validated network).
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
            shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
            // As provisioning would: this app is the device owner.
            DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
            shadowOf(dpm).setDeviceOwner(new ComponentName(app, NuovoDeviceAdmin.class));
            Nuovo.instance().enrollDevice(activity, System.getProperty("start.enrol", key));
            settle(app, "onEnrollmentStatusUpdated ENROLLED", "onEnrollmentStatusUpdated FAILED",
                    "onEnrollmentStatusUpdated NOT_READY", "onEnrollmentStatusUpdated DEVICE_NOT");

            System.out.println("== what the SDK told the app");
            for (String event : app.events) System.out.println(event);
            System.out.println("== enrolled: " + Nuovo.instance().isEnrolled() + ", locked: " + Nuovo.instance().isLocked());
            System.out.println("== device info");
            System.out.println(DeviceInfoReport.getDeviceInfoJson());
            System.out.println("== the screen");
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            System.out.println(message != null ? "dialog: " + message.getText() : "activity: " + activity.getClass().getName());
        } finally {
            backend.stop();
        }
    }

    private static void settle(Pay24Application app, String... ends) throws InterruptedException {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String event : app.events) {
                for (String end : ends) {
                    if (event.startsWith(end)) return;
                }
            }
            Thread.sleep(100);
        }
    }
}
