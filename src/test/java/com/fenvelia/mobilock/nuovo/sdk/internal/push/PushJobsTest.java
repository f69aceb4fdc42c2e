package com.fenvelia.mobilock.nuovo.sdk.internal.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import androidx.work.WorkManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.DeviceInfoWork;
import com.google.gson.JsonObject;
import com.jalrenor.pay24.Pay24Application;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import me.pushy.sdk.Pushy;
import rx.observers.TestSubscriber;

/**
 * Push registration (N7), push commands with their acknowledgements (N8) and device deletion (N13),
 * as the host runs them: Pay24Application starts the SDK against the backend stand-in, the device
 * enrols, and pushes arrive as the Pushy broadcast ("pushy.me") to the manifest's receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static BackendServer backend;
    private Pay24Application app;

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

    private boolean heard(String event) {
        for (String e : app.events) {
            if (e.startsWith(event)) return true;
        }
        return false;
    }

    /** Online, device owner, enrolled with the server's key. */
    private void enrol() throws Exception {
        app = (Pay24Application) RuntimeEnvironment.getApplication();
        await(() -> heard("onLibraryInitialised"));
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities online = ShadowNetworkCapabilities.newInstance();
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(online).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), online);
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        shadowOf(dpm).setDeviceOwner(new ComponentName(app, NuovoDeviceAdmin.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Nuovo.instance().enrollDevice(activity, "KEY-1");
        await(() -> heard("onEnrollmentStatusUpdated ENROLLED"));
    }

    /** Queues the job on the server and delivers it as Pushy does; returns the server's record. */
    private JsonObject push(String jobType, String extraName, String extraValue) {
        JsonObject job = new JsonObject();
        job.addProperty("job_type", jobType);
        JsonObject queued = backend.queueJob(1, job);
        Intent intent = new Intent("pushy.me").setPackage(app.getPackageName())
                .putExtra("job_type", jobType)
                .putExtra("job_id", queued.get("job_id").getAsInt());
        if (extraName != null) intent.putExtra(extraName, extraValue);
        app.sendBroadcast(intent);
        return queued;
    }

    private static boolean acked(JsonObject job) {
        synchronized (backend) {
            return job.has("received_at");
        }
    }

    private static NuovoInternal sdk() {
        return (NuovoInternal) Nuovo.instance();
    }

    @Test
    public void anEnrolledDeviceRegistersForPushAndTheServerGetsTheToken() throws Exception {
        enrol();
        // The registration work waits 30 s after enrolment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        await(() -> backend.device(1).info.has("pushy_token"));

        assertEquals(Pushy.register(app), backend.device(1).info.get("pushy_token").getAsString());
        assertTrue(new PushRegistrationManager(app).isTokenSynced());
    }

    @Test
    public void eachCommandRunsAndIsAcknowledgedAndAnUnknownOneRunsNothing() throws Exception {
        enrol();

        JsonObject settings = push("nuovo.settings_changed", "settings", "{\"device_state\":0,\"allow_outgoing_calls\":true}");
        await(() -> acked(settings));
        assertTrue(sdk().database().settingsDao().getSettings().mAllowOutgoingCalls);

        JsonObject message = push("nuovo.message", "message", "{\"body\":\"Pay today\",\"sent_at\":\"2026-12-17\"}");
        await(() -> acked(message));
        assertTrue(sdk().database().messagesDao().getAllMessages().blockingGet().toString().contains("Pay today"));
        assertTrue(heard("postNewReminder") && app.events.toString().contains("Pay today"));

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getScheduledAlarms().clear();
        JsonObject awake = push("nuovo.awake", null, null);
        await(() -> acked(awake));
        Intent ping = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertTrue(ping.getBooleanExtra("key_ping_now", false));

        JsonObject logs = push("nuovo.upload_logs", null, null);
        await(() -> acked(logs));
        await(() -> !backend.device(1).logs.isEmpty());

        int events = app.events.size();
        JsonObject unknown = push("nuovo.migrate_to_afw", null, null);
        await(() -> acked(unknown));
        assertEquals(events, app.events.size());
        assertTrue(Nuovo.instance().isEnrolled());
    }

    @Test
    public void aFailingCommandIsStillAcknowledgedAndAJobWithoutIdOnlyShowsAMessage() throws Exception {
        enrol();

        JsonObject broken = push("nuovo.settings_changed", "settings", "{not json");
        await(() -> acked(broken));
        assertNull(sdk().database().settingsDao().getSettings());

        // Job id 0: a message is still shown, but nothing is acknowledged and other jobs don't run.
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName())
                .putExtra("job_type", "nuovo.delete_device").putExtra("job_id", 0));
        app.sendBroadcast(new Intent("pushy.me").setPackage(app.getPackageName())
                .putExtra("job_type", "nuovo.message").putExtra("message", "{\"body\":\"Hello\"}"));
        await(() -> heard("postNewReminder"));
        assertTrue(Nuovo.instance().isEnrolled());
    }

    @Test
    public void aDeleteDeviceCommandResetsTheSdk() throws Exception {
        enrol();

        JsonObject delete = push("nuovo.delete_device", null, null);
        await(() -> heard("onEnrollmentStatusUpdated DEVICE_DELETED"));
        await(() -> acked(delete));
        await(() -> !Nuovo.instance().isEnrolled());
        DevicePolicyManager dpm = (DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE);
        assertFalse(dpm.isDeviceOwnerApp(app.getPackageName()));
        await(() -> sdk().database().settingsDao().getSettings() == null);
    }

    @Test
    public void anUnauthorisedWorkerResetsTheSdk() throws Exception {
        enrol();
        AuthTokenManager.setToken("revoked");

        WorkManager.getInstance().enqueue(DeviceInfoWork.Companion.createRequest());
        await(() -> heard("onEnrollmentStatusUpdated DEVICE_DELETED"));
        assertFalse(Nuovo.instance().isEnrolled());
    }

    @Test
    public void aTokenIsUploadedOnlyWhenThereIsOneAndAnFcmTokenGoesAsGcmId() throws Exception {
        enrol();
        PushRegistrationManager manager = new PushRegistrationManager(app);

        backend.device(1).info.remove("pushy_token");
        TestSubscriber<Object> none = new TestSubscriber<>();
        manager.syncPushToken(new PushRegistrar.PushToken(PushRegistrar.RegistrarType.PUSHY, null)).subscribe(none);
        none.assertNoValues();
        assertFalse(manager.isTokenSynced());
        assertFalse(backend.device(1).info.has("pushy_token"));

        TestSubscriber<Object> fcm = new TestSubscriber<>();
        manager.syncPushToken(new PushRegistrar.PushToken(PushRegistrar.RegistrarType.FCM, "fcm-1")).subscribe(fcm);
        fcm.assertValueCount(1);
        assertEquals("fcm-1", backend.device(1).info.get("gcm_id").getAsString());
        assertTrue(manager.isTokenSynced());
    }
}
