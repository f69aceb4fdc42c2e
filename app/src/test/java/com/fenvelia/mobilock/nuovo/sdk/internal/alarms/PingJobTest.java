package com.fenvelia.mobilock.nuovo.sdk.internal.alarms;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.commands.PingCommand;
import com.fenvelia.mobilock.nuovo.sdk.internal.db.NUDatabase;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.AppConfig;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.NuovoPingWorker;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** The ping, on schedule and when asked, with its retries and its end on a 401. */
@RunWith(RobolectricTestRunner.class)
public class PingJobTest {

    private EnrolledDevice run;

    @After
    public void stop() {
        RxJavaPlugins.reset();
        if (run != null) run.backend.stop();
    }

    @Test
    public void theDevicePingsOnScheduleAndWhenAskedRetriesThreeTimesAndStopsOn401() throws Exception {
        run = new EnrolledDevice();

        // Armed as the start arms it: a ping at once, the next run five minutes on.
        long start = System.currentTimeMillis();
        ComplianceManager.INSTANCE.scheduleRequiredAlarms(false);
        run.fire(NuovoPingAlarm.class);
        await(() -> run.device.pings.size() == 1 && NuovoPreferences.getLong("last_ping_to_server", -1L) >= start);
        ScheduledAlarm next = run.alarm(NuovoPingAlarm.class);
        assertTrue(next.getTriggerAtMs() > System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(4));

        // That run finds the last ping recent: no ping, and the alarm is armed again.
        run.alarms.fireAlarm(next);
        await(() -> run.alarm(NuovoPingAlarm.class) != null);
        Thread.sleep(300);
        assertEquals(1, run.device.pings.size());

        // The awake push pings at once all the same; so do the worker's one-off and periodic pings.
        new PingCommand().execute(run.app, new Intent(), "1");
        run.fire(NuovoPingAlarm.class);
        await(() -> run.device.pings.size() == 2);
        NuovoPingWorker.Companion.pingNow();
        await(() -> run.device.pings.size() == 3);
        SyncSettings settings = new SyncSettings();
        settings.mPingDuration = 15;
        offMain(() -> {
            SyncSettings.Companion.save(settings);
            NuovoPingWorker.Companion.schedule();
            return null;
        });
        await(() -> run.device.pings.size() == 4);

        // A token the server does not know: the 401 ends the alarm chain the run had armed again.
        AuthTokenManager.setToken("not-a-token");
        new NuovoPingAlarm().onRunAsync(run.app, new Intent().putExtra("key_ping_now", true));
        assertNotNull(run.alarm(NuovoPingAlarm.class));
        await(() -> run.alarm(NuovoPingAlarm.class) == null);

        // The server cannot be reached: tried again 2 s and 4 s later, then given up.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        run.backend.stop();
        NuovoPingAlarm alarm = new NuovoPingAlarm();
        alarm.onRunAsync(run.app, new Intent().putExtra("key_ping_now", true));
        await(() -> alarm.failureCount == 1);
        clock.advanceTimeBy(2, TimeUnit.SECONDS);
        await(() -> alarm.failureCount == 2);
        clock.advanceTimeBy(4, TimeUnit.SECONDS);
        await(() -> alarm.failureCount == 0);
        clock.advanceTimeBy(1, TimeUnit.MINUTES);
        Thread.sleep(300);
        assertEquals(0, alarm.failureCount);
        run.backend.start(8443);

        // The server answers with an error status: each try counts once, so it is tried three times.
        HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        AtomicInteger tries = new AtomicInteger();
        failing.createContext("/", exchange -> {
            tries.incrementAndGet();
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        NUDatabase db = Nuovo.instance().database$app_fullsdkRelease();
        AppConfig config = offMain(() -> db.appConfigDao().getConfig().blockingGet());
        config.mBaseURL = "http://localhost:" + failing.getAddress().getPort() + "/";
        offMain(() -> {
            db.appConfigDao().insert(config);
            return null;
        });
        NuovoPingAlarm refused = new NuovoPingAlarm();
        refused.onRunAsync(run.app, new Intent().putExtra("key_ping_now", true));
        await(() -> tries.get() == 1);
        // The tries again run where the clock's timers do: off the main thread, as on a device.
        offMain(() -> {
            clock.advanceTimeBy(2, TimeUnit.SECONDS);
            return null;
        });
        await(() -> tries.get() == 2);
        offMain(() -> {
            clock.advanceTimeBy(4, TimeUnit.SECONDS);
            return null;
        });
        await(() -> tries.get() == 3 && refused.failureCount == 0);
        failing.stop(0);
    }
}
