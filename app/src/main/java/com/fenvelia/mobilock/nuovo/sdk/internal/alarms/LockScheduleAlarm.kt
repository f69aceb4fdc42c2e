/*
 * Runs a daily check of the stored lock schedule and keeps a chain of exact wake-up alarms that
 * trigger that check. onRunAsync loads the schedule, asks LockScheduleManager whether a lock
 * applies, applies it if so, then calls scheduleNext to book the next run. Both scheduling methods
 * cancel the earlier alarm first and rebuild a PendingIntent with request code 1001 and an intent
 * from createIntent, so a new alarm replaces the old one. cancel relies on the same match to find
 * the alarm. scheduleInTwoSeconds is the quick way to start or restart the chain.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import app.scheduler.LockScheduleManager
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.LockSchedule
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel
import java.util.Calendar
import kotlin.jvm.JvmStatic

class LockScheduleAlarm : AbstractAlarm() {

    /**
     * The context and intent passed in are not read; every input comes from the stored schedule.
     */
    override fun onRunAsync(context: Context?, intent: Intent?) {
        AppLog.info("FNL: LockScheduleAlarm : onRunAsync of LockScheduleAlarm called")

        val lockSchedule = LockSchedule.loadOnSameThread()
        // Without a stored schedule nothing is applied and no next alarm is set, so the daily chain
        // stops until something schedules it again. A stored schedule with no lock due yet is
        // checked again the next day.
        val scheduledLock = lockSchedule != null && (LockScheduleManager.isBetweenLockDate(lockSchedule) || LockScheduleManager.checkForScheduledLock(lockSchedule))
        if (scheduledLock) {
            // Nothing from this run, not even lockSchedule, is passed to this call.
            LockScheduleManager.scheduleLockIfDataAvailable()
        }

        if (lockSchedule != null) {
            // Because scheduleNext cancels before it books, calling it on every run keeps a single
            // pending alarm for this action.
            scheduleNext()
        }

        AppLog.info("FNL: LockScheduleAlarm : onRunAsync of LockScheduleAlarm End")
    }

    companion object {
        const val ACTION = "com.nuovo.action.LockScheduleAlarm"

        /**
         * Rebuilds a PendingIntent equal to the scheduled one (same request code, action and
         * target class), so AlarmManager matches and removes it, and then cancels the
         * PendingIntent too. Any exception is logged and swallowed.
         */
        fun cancel() {
            try {
                val pendingIntent = PendingIntent.getBroadcast(Nuovo.instance().context(),
                        1001, createIntent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val alarmManager = Nuovo.instance().context().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent)
                    pendingIntent.cancel()
                }
            } catch (e: Exception) {
                AppLog.error(e, "Exception while cancel lock alarm")
            }
        }

        @JvmStatic
        fun scheduleInTwoSeconds() {
            try {
                val alarmManager = Nuovo.instance().context().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                // The old PendingIntent is cancelled here, so the getBroadcast below hands out a
                // fresh one for the new alarm.
                cancel()

                val pendingIntent = PendingIntent.getBroadcast(Nuovo.instance().context(),
                        1001, createIntent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                val calendar = Calendar.getInstance()
                // Example: called at 10:00:00, the alarm fires at about 10:00:02.
                calendar.add(Calendar.SECOND, 2)
                // From Marshmallow the exact alarm may also fire during Doze. Below KitKat neither
                // branch runs, so after the cancel above no alarm is pending.
                if (ApiLevel.isAtLeastMarshmallow()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                } else if (ApiLevel.isAtLeastKitKat()) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                }

                AppLog.info("FNL: LockScheduleAlarm : schedule LockScheduleAlarm for 2 seconds")
            } catch (e: Exception) {
                AppLog.error(e, "FNL: Exception while schedule lock alarm")
            }

        }

        fun scheduleNext() {
            try {
                val alarmManager = Nuovo.instance().context().getSystemService(Context.ALARM_SERVICE) as AlarmManager
                cancel()

                val pendingIntent = PendingIntent.getBroadcast(Nuovo.instance().context(),
                        1001, createIntent(), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                // Next run at 00:15, moved to the following day if that time has already passed
                val now = Calendar.getInstance()
                val calendar = Calendar.getInstance()
                calendar.set(Calendar.HOUR_OF_DAY, 0)
                calendar.set(Calendar.MINUTE, 15)
                calendar.set(Calendar.SECOND, 0)
                // Example: at 14:00 today's 00:15 has passed, so 24 hours are added and the alarm
                // fires at 00:15 tomorrow. At 00:10 it fires at 00:15 the same day. Milliseconds
                // are not cleared and keep the value of the current time.
                if (calendar.before(now)) {
                    calendar.add(Calendar.HOUR_OF_DAY, 24)
                }
                if (ApiLevel.isAtLeastMarshmallow()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                } else if (ApiLevel.isAtLeastKitKat()) {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                }

                AppLog.info("FNL: LockScheduleAlarm : schedule LockScheduleAlarm for next")
            } catch (e: Exception) {
                AppLog.error(e, "Exception while schedule lock alarm for next")
            }

        }

        /**
         * cancel and both scheduling methods build their intent here, so together with request
         * code 1001 they all address the same alarm.
         */
        private fun createIntent(): Intent {
            val intent = Intent(Nuovo.instance().context(), LockScheduleAlarm::class.java)
            intent.action = ACTION
            return intent
        }
    }
}
