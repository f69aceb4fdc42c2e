package com.fenvelia.mobilock.nuovo.sdk.internal.commands;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static com.fenvelia.mobilock.nuovo.sdk.internal.push.PushDevice.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal;
import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.NuovoPingAlarm;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushDevice;
import com.google.gson.JsonObject;

import com.jalrenor.pay24.Pay24Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Each push command arriving at PushyPushReceiver runs and its job is acknowledged. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Pay24Application.class)
public class PushCommandsTest {

    private PushDevice device;

    @After
    public void stopBackend() {
        if (device != null) device.backend.stop();
    }

    @Test
    public void eachCommandRunsAndIsAcknowledged() throws Exception {
        device = new PushDevice();
        device.enrol();
        NuovoInternal sdk = (NuovoInternal) Nuovo.instance();

        // A failing job (settings that don't parse) is still acknowledged.
        JsonObject broken = device.push("nuovo.settings_changed", "settings", "{not json");
        await(() -> device.acked(broken));

        JsonObject settings = device.push("nuovo.settings_changed", "settings", "{\"device_state\":0,\"allow_outgoing_calls\":true}");
        await(() -> device.acked(settings));
        // The database is read off the main thread, as the SDK's own readers do (Room refuses it there).
        assertTrue(offMain(() -> sdk.database$app_fullsdkRelease().settingsDao().getSettings().mAllowOutgoingCalls));

        JsonObject message = device.push("nuovo.message", "message", "{\"body\":\"Pay today\",\"sent_at\":\"2026-12-17\"}");
        await(() -> device.acked(message));
        assertTrue(offMain(() -> sdk.database$app_fullsdkRelease().messagesDao().getAllMessages().blockingGet().toString().contains("Pay today")));
        assertTrue(device.app.events.toString().contains("Pay today"));

        AlarmManager alarms = (AlarmManager) device.app.getSystemService(Context.ALARM_SERVICE);
        JsonObject awake = device.push("nuovo.awake", null, null);
        await(() -> device.acked(awake));
        // Other alarms (the lock schedule's) may fall due first: pick the ping alarm by its action.
        assertTrue(shadowOf(alarms).getScheduledAlarms().stream()
                .map(a -> shadowOf(a.operation).getSavedIntent())
                .anyMatch(i -> NuovoPingAlarm.ACTION.equals(i.getAction()) && i.getBooleanExtra("key_ping_now", false)));

        JsonObject logs = device.push("nuovo.upload_logs", null, null);
        await(() -> device.acked(logs));
        await(() -> !device.backend.device(1).logs.isEmpty());

        // A job type with no command is acknowledged and runs nothing; its id may come as a string.
        int events = device.app.events.size();
        JsonObject job = new JsonObject();
        job.addProperty("job_type", "nuovo.migrate_to_afw");
        JsonObject unknown = device.backend.queueJob(1, job);
        device.app.sendBroadcast(new Intent("pushy.me").setPackage(device.app.getPackageName())
                .putExtra("job_type", "nuovo.migrate_to_afw").putExtra("job_id", unknown.get("job_id").getAsString()));
        await(() -> device.acked(unknown));
        assertEquals(events, device.app.events.size());

        // Without a job id only a message is shown, and nothing is acknowledged.
        device.app.sendBroadcast(new Intent("pushy.me").setPackage(device.app.getPackageName())
                .putExtra("job_type", "nuovo.delete_device").putExtra("job_id", 0));
        device.app.sendBroadcast(new Intent("pushy.me").setPackage(device.app.getPackageName())
                .putExtra("job_type", "nuovo.message").putExtra("message", "{\"body\":\"Hello\"}"));
        await(() -> device.app.events.toString().contains("Hello"));
        assertTrue(Nuovo.instance().isEnrolled());
        assertFalse(device.heard("onEnrollmentStatusUpdated DEVICE_DELETED"));
    }
}
