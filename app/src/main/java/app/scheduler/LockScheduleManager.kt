package app.scheduler

import com.fenvelia.mobilock.nuovo.sdk.internal.alarms.LockScheduleAlarm
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockScheduleAnalytics
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ConnectionManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.LockEvent
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Applies the stored lock schedule. Each lock date of the schedule (its first and next lock date,
 * or the monthly lock day) locks the device from that date on, and unlocks it `unlock_after` days
 * later (never, when that is not above 0). LockScheduleAlarm runs the check; each step of a lock
 * date is recorded in lock_schedule_analytics under "<kind>_<date>".
 */
object LockScheduleManager {

    enum class LockDateKind { FIRST, NEXT, MONTHLY }

    /** A lock date that still needs a lock: its recorded steps have not reached COMPLETED. */
    fun isTodayAfterGivenDateAndNeedsLock(date: Long, kind: LockDateKind): Boolean {
        return date != -1L && System.currentTimeMillis() >= date && lastStatus(kind, date) != LockScheduleAnalytics.Status.COMPLETED.ordinal
    }

    /** The device is inside the locked span of the schedule's current lock date. */
    fun isBetweenLockDate(schedule: LockSchedule): Boolean {
        val date = currentLockDate(schedule) ?: return false
        val now = System.currentTimeMillis()
        return now >= date.second && (schedule.getUnlockAfter() <= 0 || now < unlockTime(schedule, date.second))
    }

    /** The schedule has a lock date still to lock or to unlock. */
    fun checkForScheduledLock(schedule: LockSchedule): Boolean {
        return currentLockDate(schedule) != null
    }

    /** Locks or unlocks the device as the stored schedule says for now, and records the step. */
    fun scheduleLockIfDataAvailable() {
        val schedule = LockSchedule.loadOnSameThread() ?: return
        val (kind, date) = currentLockDate(schedule) ?: return
        val status = lastStatus(kind, date)
        val now = System.currentTimeMillis()
        when {
            now < date -> if (status == null) record(schedule, kind, date, LockScheduleAnalytics.Status.SCHEDULED)
            schedule.getUnlockAfter() > 0 && now >= unlockTime(schedule, date) -> {
                if (status == LockScheduleAnalytics.Status.STARTED.ordinal) setLocked(false, LockEvent.SCHEDULER_UNLOCK)
                record(schedule, kind, date, LockScheduleAnalytics.Status.COMPLETED)
            }
            status != LockScheduleAnalytics.Status.STARTED.ordinal
                    && (!schedule.isLockOnlyOffline() || schedule.isLockEvenOnline() || ConnectionManager.isNotOnline()) -> {
                setLocked(true, LockEvent.SCHEDULER_LOCK)
                record(schedule, kind, date, LockScheduleAnalytics.Status.STARTED)
            }
        }
    }

    /** Stores the synced schedule and checks it shortly; without one the stored schedule goes. */
    fun storeAndSchedule(schedule: LockSchedule?) {
        if (schedule == null) {
            LockSchedule.clear()
            LockScheduleAlarm.cancel()
            return
        }
        LockSchedule.save(schedule)
        LockScheduleAlarm.scheduleInTwoSeconds()
    }

    /** Arms the check of the stored schedule again (start, boot, time zone); its run reads the schedule. */
    fun rescheduleFromLocalLockDate() {
        LockScheduleAlarm.scheduleInTwoSeconds()
    }

    fun onTimeZoneChanged(timeZone: String?) {
        AppLog.info("LockScheduleManager : time zone changed to %s", timeZone)
        rescheduleFromLocalLockDate()
    }

    private fun currentLockDate(schedule: LockSchedule): Pair<LockDateKind, Long>? {
        return listOf(LockDateKind.FIRST to schedule.firstLockDateInMillis(),
                LockDateKind.NEXT to schedule.nextLockDateInMillis(),
                LockDateKind.MONTHLY to monthlyLockDate(schedule))
                .firstOrNull { it.second != -1L && lastStatus(it.first, it.second) != LockScheduleAnalytics.Status.COMPLETED.ordinal }
    }

    /** This month's lock day (lock_date, or the last day of the month) at midnight; -1 for none. */
    private fun monthlyLockDate(schedule: LockSchedule): Long {
        if (schedule.getLockDate() <= 0 && !schedule.isLockOnLastDayOfMonth()) return -1L
        val calendar = Calendar.getInstance()
        val lastDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        calendar.set(Calendar.DAY_OF_MONTH, if (schedule.isLockOnLastDayOfMonth()) lastDay else Math.min(schedule.getLockDate(), lastDay))
        calendar.set(Calendar.HOUR_OF_DAY, 0)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    private fun unlockTime(schedule: LockSchedule, date: Long): Long {
        return date + TimeUnit.DAYS.toMillis(schedule.getUnlockAfter().toLong())
    }

    private fun lastStatus(kind: LockDateKind, date: Long): Int? {
        return LockScheduleAnalytics.getLastItemByIdOnSameThread(kind.name + "_" + date)?.getStatus()
    }

    private fun record(schedule: LockSchedule, kind: LockDateKind, date: Long, status: LockScheduleAnalytics.Status) {
        LockScheduleAnalytics.save(LockScheduleAnalytics(kind.name + "_" + date, schedule.getName(),
                System.currentTimeMillis(), status.ordinal))
    }

    /** Writes the lock state into the stored settings and applies it (the host told, the state reported). */
    private fun setLocked(lock: Boolean, reason: LockEvent) {
        val settings = SyncSettings.getSettingsOnCallingThread() ?: return
        settings.setState(if (lock) SyncSettings.LOCK_DEVICE else SyncSettings.UNLOCK_DEVICE)
        settings.setReason(reason.value)
        SyncSettings.save(settings)
        ComplianceManager.applySettings(settings)
    }
}
