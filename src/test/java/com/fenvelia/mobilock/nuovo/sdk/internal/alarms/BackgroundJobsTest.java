package com.fenvelia.mobilock.nuovo.sdk.internal.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.commands.PingCommand;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoDeviceAdmin;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoTimeZoneChangeReceiver;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.SimStateChangeReceiver;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInRequest;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfo;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.NuovoPingWorker;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.scheduler.LockScheduleManager;
import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The SDK's background jobs as the host runs them (the SDK started by the app, against the backend
 * stand-in that the manifest's server_url names): the ping alarm and worker, the lock schedule,
 * the SIM-swap lock and what boot arms. Alarms are fired through Robolectric's alarm manager.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    private BackendServer backend;
    private Application app;
    private ShadowAlarmManager alarms;
    private BackendServer.Device device;

    @Before
    public void enrolledDevice() throws Exception {
        backend = new BackendServer("JOBS-1");
        backend.start(8443);
        app = RuntimeEnvironment.getApplication();
        await(() -> Nuovo.instance().api$app_fullsdkRelease() != null);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
        String token = Nuovo.instance().api$app_fullsdkRelease()
                .checkIn(new CheckInRequest(new DeviceInfo(), false, true, null, "JOBS-1")).execute().body().token();
        AuthTokenManager.setToken(token);
        device = backend.device(1);
    }

    @After
    public void stopBackend() {
        RxJavaPlugins.reset();
        backend.stop();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private ScheduledAlarm alarm(Class<?> receiver) {
        for (ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) return alarm;
        }
        return null;
    }

    private void fire(Class<?> receiver) {
        ScheduledAlarm alarm = alarm(receiver);
        assertNotNull(alarm);
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean reported(List<JsonObject> states, int state, String reason) {
        for (JsonObject s : states) {
            if (s.get("client_state").getAsInt() == state && s.get("device_state_reason").getAsString().equals(reason)) return true;
        }
        return false;
    }

    @Test
    public void thePingAlarmPingsOnScheduleAndWhenAskedAndAUnknownTokenEndsIt() throws Exception {
        com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager.INSTANCE.scheduleRequiredAlarms(false);
        long start = System.currentTimeMillis();
        fire(NuovoPingAlarm.class);
        await(() -> device.pings.size() == 1 && NuovoPreferences.getLong("last_ping_to_server", -1L) >= start);
        ScheduledAlarm next = alarm(NuovoPingAlarm.class);
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(4));

        // Five minutes on, the last ping is recent: no ping, the alarm is armed again.
        alarms.fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> alarm(NuovoPingAlarm.class) != null);
        Thread.sleep(300);
        assertEquals(1, device.pings.size());

        // The awake push pings at once all the same; so do the worker's one-off and periodic pings.
        new PingCommand().execute(app, new Intent(), "1");
        fire(NuovoPingAlarm.class);
        await(() -> device.pings.size() == 2);
        NuovoPingWorker.Companion.pingNow();
        await(() -> device.pings.size() == 3);
        SyncSettings settings = new SyncSettings();
        settings.mPingDuration = 15;
        SyncSettings.Companion.save(settings);
        NuovoPingWorker.Companion.schedule();
        await(() -> device.pings.size() == 4);

        // A token the server does not know: the 401 ends the alarm chain the run had armed again.
        AuthTokenManager.setToken("not-a-token");
        new NuovoPingAlarm().onRunAsync(app, new Intent().putExtra("key_ping_now", true));
        assertNotNull(alarm(NuovoPingAlarm.class));
        await(() -> alarm(NuovoPingAlarm.class) == null);
    }

    @Test
    public void aPingThatCannotReachTheServerIsTriedThreeTimesThenGivenUp() throws Exception {
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        backend.stop();
        NuovoPingAlarm alarm = new NuovoPingAlarm();
        alarm.onRunAsync(app, new Intent().putExtra("key_ping_now", true));
        await(() -> alarm.failureCount == 1);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        await(() -> alarm.failureCount == 2);
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        await(() -> alarm.failureCount == 0);
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        Thread.sleep(300);
        assertEquals(0, alarm.failureCount);
        backend.start(8443);
    }

    @Test
    public void aStoredScheduleLocksAtItsLockDateAndUnlocksAtItsUnlockDate() throws Exception {
        SyncSettings.Companion.save(new SyncSettings());
        LockSchedule schedule = new LockSchedule();
        schedule.mName = "instalment";
        schedule.mFirstLockDateInMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        schedule.mUnlockAfter = 3;
        LockSchedule.Companion.save$app_fullsdkRelease(schedule);
        String id = "FIRST_" + schedule.mFirstLockDateInMillis;

        // A time-zone change applies the stored schedule: its lock date has come.
        new NuovoTimeZoneChangeReceiver().onReceive(app, new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kolkata"));
        fire(LockScheduleAlarm.class);
        await(() -> Nuovo.instance().isLocked());
        assertEquals(LockScheduleAnalytics.Status.STARTED.ordinal(), LockScheduleAnalytics.Companion.getLastItemByIdOnSameThread(id).getStatus());
        assertEquals("scheduler_auto_lock", SyncSettings.Companion.getSettingsOnCallingThread().getReason());
        await(() -> reported(device.lockStates, 1, "scheduler_auto_lock"));
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm(LockScheduleAlarm.class).getTriggerAtMs());
        assertEquals(15, next.get(Calendar.MINUTE));

        // The synced schedule now unlocks one day after the lock date, which has passed.
        schedule.mUnlockAfter = 1;
        LockScheduleManager.INSTANCE.storeAndSchedule(schedule);
        fire(LockScheduleAlarm.class);
        await(() -> !Nuovo.instance().isLocked());
        assertEquals(LockScheduleAnalytics.Status.COMPLETED.ordinal(), LockScheduleAnalytics.Companion.getLastItemByIdOnSameThread(id).getStatus());
        await(() -> reported(device.lockStates, 0, "scheduler_auto_unlock"));
    }

    @Test
    public void aSimOutsideTheMappedOnesLocksTheDeviceAndTheMappedSimUnlocksIt() throws Exception {
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setDeviceOwner(new ComponentName(app, NuovoDeviceAdmin.class));
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = DeviceUtils.INSTANCE.getTelephonyManager();
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSubscriberId("310260000000001");
        // The admin maps the device to one SIM, on the server and in the settings the device holds.
        JsonObject mapped = new JsonObject();
        mapped.addProperty("lock_on_sim_change", true);
        mapped.add("mapped_imsi", new com.google.gson.Gson().toJsonTree(Arrays.asList("310260000000002")));
        backend.changeSettings(device.id, mapped);
        SyncSettings.Companion.save(new com.google.gson.Gson().fromJson(mapped, SyncSettings.class));

        new SimStateChangeReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        await(() -> Nuovo.instance().isLocked());
        await(() -> device.clientState != null && reported(Arrays.asList(device.clientState), 1, "sim_swap_lock"));

        shadowOf(telephony).setSubscriberId("310260000000002");
        new SimStateChangeReceiver().onReceive(app, new Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "LOADED"));
        await(() -> !Nuovo.instance().isLocked());
        await(() -> reported(Arrays.asList(device.clientState), 0, "sim_swap_unlock"));
    }

    @Test
    public void afterBootThePingAndTheLockScheduleAlarmsAreArmedAgain() throws Exception {
        LockSchedule schedule = new LockSchedule();
        schedule.mNextLockDateInMillis = System.currentTimeMillis() + TimeUnit.DAYS.toMillis(5);
        LockSchedule.Companion.save$app_fullsdkRelease(schedule);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        await(() -> alarm(NuovoPingAlarm.class) != null && alarm(LockScheduleAlarm.class) != null);
        assertTrue(shadowOf(alarm(NuovoPingAlarm.class).operation).getSavedIntent().getBooleanExtra("key_post_boot", false));
    }
}
