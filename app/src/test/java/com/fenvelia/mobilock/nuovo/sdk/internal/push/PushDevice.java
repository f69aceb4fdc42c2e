/*
 * Builds the device the push tests act on. The constructor sets the Android id, starts the backend
 * on port 8443 and waits for the host app to report library initialisation. enrol then gives the
 * device a validated Wi-Fi network and device-owner status, and enrols with KEY-1, the key the
 * backend was built with. push queues a job on the backend and broadcasts it to the app's own
 * package, and acked checks the backend's record for a receipt.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.google.gson.JsonObject;
import com.jalrenor.pay24.Pay24Application;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The push tests' device: the app as the host starts it, online and device owner, enrolled with
 * the backend stand-in; pushes reach it as Pushy's broadcast ("pushy.me") to the manifest receiver.
 */
public final class PushDevice {

    /**
     * Its key must match the one enrol passes to enrollDevice.
     */
    public final BackendServer backend = new BackendServer("KEY-1");
    public final Pay24Application app = (Pay24Application) RuntimeEnvironment.getApplication();

    /**
     * Polls up to 300 times, 100 ms apart (about 30 s), idling the main looper each round so
     * broadcasts and posted work run; the final assert makes a timeout fail the test.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Matches by prefix, so any event string that starts with the given name counts.
     */
    public boolean heard(String event) {
        for (String e : app.events) {
            if (e.startsWith(event)) return true;
        }
        return false;
    }

    public PushDevice() throws Exception {
        // The requests carry the device's Android id, which Robolectric leaves unset.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "push-device");
        backend.start(8443);
        await(() -> heard("onLibraryInitialised"));
    }

    public PushDevice enrol() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network gets internet, validated and Wi-Fi capabilities, so the device looks
        // online before enrolment starts.
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, NuovoDeviceAdmin.class));
        // enrollDevice takes an Activity, so a fully set-up one is built just for the call.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Nuovo.instance().enrollDevice(activity, "KEY-1");
        await(() -> Nuovo.instance().isEnrolled());
        return this;
    }

    /** Queues the job on the server and delivers it as Pushy does; returns the server's record. */
    public JsonObject push(String jobType, String extraName, String extraValue) {
        JsonObject job = new JsonObject();
        job.addProperty("job_type", jobType);
        // The backend assigns the job id, and the broadcast carries that id so the device's
        // acknowledgement lands on this same record.
        JsonObject queued = backend.queueJob(1, job);
        // setPackage limits delivery to this app, whose manifest receiver handles the pushy.me
        // action.
        Intent intent = new Intent("pushy.me").setPackage(app.getPackageName())
                .putExtra("job_type", jobType)
                .putExtra("job_id", queued.get("job_id").getAsInt());
        if (extraName != null) intent.putExtra(extraName, extraValue);
        app.sendBroadcast(intent);
        return queued;
    }

    /**
     * Reads the record under the backend's lock; the job counts as acknowledged once the server
     * has added received_at to it.
     */
    public boolean acked(JsonObject job) {
        synchronized (backend) {
            return job.has("received_at");
        }
    }
}
