/*
 * One test takes an enrolled device through a schedule's cycle, each step started by firing
 * LockScheduleAlarm through Robolectric's alarm manager and waited out with await. A schedule
 * whose first lock date lies two days back locks the device, reports state 1 to the backend and
 * records STARTED analytics. Cutting unlockAfter to one day then unlocks, reports state 0 and
 * marks those analytics COMPLETED. The alarm keeps being rescheduled afterwards, and a
 * next_lock_date set on the backend and synced in locks again under its own analytics id.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.alarms;

import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.await;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.offMain;
import static com.fenvelia.mobilock.nuovo.sdk.internal.alarms.EnrolledDevice.reported;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoTimeZoneChangeReceiver;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics;
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.SyncSettingsWorker;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.scheduler.LockScheduleManager;

/** A stored lock schedule locks the device at its lock date and unlocks it at its unlock date. */
@RunWith(RobolectricTestRunner.class)
public class LockScheduleJobTest {

    private EnrolledDevice run;

    @After
    public void stop() {
        if (run != null) run.backend.stop();
    }

    @Test
    public void theScheduleLocksAtItsLockDateAndUnlocksAtItsUnlockDateWithAnalytics() throws Exception {
        run = new EnrolledDevice();
        LockSchedule schedule = new LockSchedule();
        schedule.mName = "instalment";
        schedule.mFirstLockDateInMillis = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        schedule.mUnlockAfter = 3;
        offMain(() -> {
            SyncSettings.Companion.save(new SyncSettings());
            LockSchedule.Companion.save$app_fullsdkRelease(schedule);
            return null;
        });
        // Analytics for the first lock are keyed by FIRST_ followed by the lock date in
        // milliseconds.
        String id = "FIRST_" + schedule.mFirstLockDateInMillis;

        // A time-zone change applies the stored schedule: its lock date has come.
        new NuovoTimeZoneChangeReceiver().onReceive(run.app, new Intent(Intent.ACTION_TIMEZONE_CHANGED).putExtra("time-zone", "Asia/Kolkata"));
        run.fire(LockScheduleAlarm.class);
        // await keeps idling the main looper until both the lock and its report with that reason
        // are seen.
        await(() -> Nuovo.instance().isLocked() && reported(run.device.lockStates, 1, "scheduler_auto_lock"));
        assertEquals(LockScheduleAnalytics.Status.STARTED.ordinal(), (int) offMain(() -> LockScheduleAnalytics.Companion.getLastItemByIdOnSameThread(id).getStatus()));
        assertEquals("scheduler_auto_lock", offMain(() -> SyncSettings.Companion.getSettingsOnCallingThread().getReason()));
        // Only the minute is asserted: the next check is expected at a quarter past some hour.
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(run.alarm(LockScheduleAlarm.class).getTriggerAtMs());
        assertEquals(15, next.get(Calendar.MINUTE));

        // The synced schedule now unlocks one day after the lock date, which has passed.
        schedule.mUnlockAfter = 1;
        offMain(() -> {
            // Now minus two days, plus one day, puts the unlock date a day in the past, so the
            // next firing unlocks.
            LockScheduleManager.INSTANCE.storeAndSchedule(schedule);
            return null;
        });
        run.fire(LockScheduleAlarm.class);
        await(() -> !Nuovo.instance().isLocked() && reported(run.device.lockStates, 0, "scheduler_auto_unlock"));
        assertEquals(LockScheduleAnalytics.Status.COMPLETED.ordinal(), (int) offMain(() -> LockScheduleAnalytics.Companion.getLastItemByIdOnSameThread(id).getStatus()));

        // No lock is due any more, but the schedule is still stored: it is checked again the next day.
        await(() -> run.alarm(LockScheduleAlarm.class) != null);
        run.fire(LockScheduleAlarm.class);
        await(() -> run.alarm(LockScheduleAlarm.class) != null);

        // The server's next lock date, two days past and not applied yet, is kept and locks.
        long nextLock = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2);
        run.backend.changeSettings(run.device.id, JsonParser.parseString("{\"next_lock_date_in_millis\": " + nextLock + "}").getAsJsonObject());
        SyncSettingsWorker.Companion.syncNow();
        // Requiring an alarm due within a minute tells the new lock apart from the next-day check
        // set before.
        await(() -> run.alarm(LockScheduleAlarm.class) != null
                && run.alarm(LockScheduleAlarm.class).getTriggerAtMs() < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(1));
        run.fire(LockScheduleAlarm.class);
        await(() -> Nuovo.instance().isLocked());
        // The second lock's analytics are keyed NEXT_ plus the server's date, separate from the
        // FIRST_ record.
        assertEquals(LockScheduleAnalytics.Status.STARTED.ordinal(), (int) offMain(() -> LockScheduleAnalytics.Companion.getLastItemByIdOnSameThread("NEXT_" + nextLock).getStatus()));
    }
}
