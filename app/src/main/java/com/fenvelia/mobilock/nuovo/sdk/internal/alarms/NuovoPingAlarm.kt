/*
 * Keeps a server ping going through a chain of exact alarms about five minutes apart. Each run
 * records its start time, decides whether a ping is due, runs PingServerTask on an Rx io thread
 * with retry and error handling, and then books the next alarm. After boot it also starts the lock
 * schedule alarm. Preferences link the parts: "last_ping_alarm_ecevuted" is written here and read
 * by scheduleNextPing, while "last_ping_to_server" is written by PingServerTask on success and
 * read here. The schedule and cancel methods share request code 1002 and one action and class, and
 * intent extras play no part in that match, so a new ping alarm replaces the old one.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.alarms

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel
import io.reactivex.Observable
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmOverloads

class NuovoPingAlarm : AbstractAlarm() {

    /** Failed tries of this run's ping, counted by PingServerTask and read by the retry step. */
    @JvmField
    var failureCount = 0

    /** A call that threw (code -1), or a status outside 4xx, is a failure worth a retry. */
    fun isPingFailure(code: Int, e: Exception?): Boolean {
        // Examples: -1 with an exception gives true; 503 gives true; 404 gives false. A 401 never
        // reaches this check in PingServerTask because it is handled before.
        return if (code == -1) e != null else code < 400 || code > 499
    }

    override fun onRunAsync(context: Context?, intent: Intent?) {
        AppLog.info("NuovoPingAlarm : onRunAsync of NuovoPingAlarm executing")
        // This is stored before anything else, so the scheduleNextPing call at the end of this
        // method measures from this run's start.
        NuovoPreferences.putValue("last_ping_alarm_ecevuted",
                System.currentTimeMillis())

        var shouldPing = false
        var isPostBoot = false

        if (intent != null) {
            // scheduleImmediatePing sets key_ping_now to true and scheduleNextPing sets it to
            // false. A null intent leaves both flags false.
            shouldPing = intent.getBooleanExtra("key_ping_now", false)
            isPostBoot = intent.getBooleanExtra("key_post_boot", false)
        }

        val lastPingTimeStampInMillis = NuovoPreferences.getLong("last_ping_to_server", -1L)

        // Ping when requested, when no ping was recorded, or when the last one is older than 55 minutes
        if (lastPingTimeStampInMillis != (-1L)) {
            val calendar = Calendar.getInstance()
            val difference = calendar.timeInMillis - lastPingTimeStampInMillis
            AppLog.info("NuovoPingAlarm : last ping before %s minutes", TimeUnit.MILLISECONDS.toMinutes(difference))
            // Example: a last ping 60 minutes ago gives 60 > 55, so a ping is sent. toMinutes
            // truncates, so 55 min 59 s counts as 55 and no ping is sent. A clock set back makes
            // the difference negative, which also sends no ping.
            if (TimeUnit.MILLISECONDS.toMinutes(difference) > 55) {
                shouldPing = true
            }
        } else {
            shouldPing = true
        }

        if (shouldPing) {
            // The true value only triggers PingServerTask. onErrorReturn turns a final error into
            // a value, so the handler-less subscribe() does not receive it. The work runs on the
            // io scheduler, so scheduleNextPing below runs without waiting for the ping.
            Observable.just(true)
                    .map(PingServerTask(this))
                    .retryWhen(RetryOnErrorFunction(this))
                    .onErrorReturn(PingErrorHandler(this))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe()
        }

        // Runs whether or not a ping was sent, so the five-minute chain keeps going.
        scheduleNextPing()

        if (isPostBoot) {
            // This is only reached through scheduleImmediatePing(true), the only caller shown here
            // that sets key_post_boot.
            LockScheduleAlarm.scheduleInTwoSeconds()
        }
    }

    companion object {
        const val ACTION = "com.nuovo.action.NuovoPingAlarm"

        /**
         * The extras are not part of alarm matching, so cancelPing's (false, false) intent still
         * finds an alarm created with (true, true).
         */
        private fun createPingIntent(pingNow: Boolean, postBoot: Boolean): Intent {
            val intent = Intent(Nuovo.instance().context(), NuovoPingAlarm::class
                    .java)
            intent.action = ACTION
            intent.putExtra("key_ping_now", pingNow)
            intent.putExtra("key_post_boot", postBoot)
            return intent
        }

        fun scheduleNextPing() {
            try {
                val alarmManager = Nuovo.instance().context()
                        .getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // Cancel the existing ping alarm
                cancelPing()

                val pendingIntent = PendingIntent.getBroadcast(Nuovo.instance().context(), 1002, createPingIntent(false, false), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                // Get the last time the alarm was executed
                val pingAlarmLastExecuted = NuovoPreferences.getLong("last_ping_alarm_ecevuted", System.currentTimeMillis())

                val calendar = Calendar.getInstance()
                val currentTimeInMillis = calendar.timeInMillis
                val diffInMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTimeInMillis - pingAlarmLastExecuted)
                // If the last execution is more than 5 minutes old, count from now instead
                if (diffInMinutes > 5) {
                    calendar.timeInMillis = currentTimeInMillis
                } else {
                    calendar.timeInMillis = pingAlarmLastExecuted
                }
                // Example: last run at 10:00, now 10:03, so 3 minutes have passed and the next
                // alarm is at 10:05. If the last run was 8 minutes ago, the next alarm is five
                // minutes from now.
                calendar.add(Calendar.MINUTE, 5)
                if (ApiLevel.isAtLeastMarshmallow()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                            calendar.timeInMillis, pendingIntent)
                } else {
                    // Unlike LockScheduleAlarm, every version below Marshmallow goes straight to
                    // setExact, with no KitKat check.
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                }
            } catch (e: Exception) {
                AppLog.error(e, "Exception while schedule ping alarm")
            }
        }

        @JvmOverloads
        fun scheduleImmediatePing(postBoot: Boolean = false) {
            try {
                val alarmManager = Nuovo.instance().context()
                        .getSystemService(Context.ALARM_SERVICE) as AlarmManager

                // Cancel the existing ping alarm
                cancelPing()
                val pendingIntent = PendingIntent.getBroadcast(Nuovo.instance().context(), 1002, createPingIntent(true, postBoot), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val calendar = Calendar.getInstance()
                calendar.add(Calendar.SECOND, 1)

                if (ApiLevel.isAtLeastMarshmallow()) {
                    alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                } else {
                    alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
                }

            } catch (e: Exception) {
                AppLog.error(e, "Exception while schedule ping alarm")
            }
        }

        /**
         * Uses the same request code, action and class as the scheduling methods, so the system
         * matches and removes the pending ping alarm. Exceptions are logged and swallowed.
         */
        fun cancelPing() {
            try {
                val pendingIntent = PendingIntent.getBroadcast(Nuovo.instance().context(),
                        1002, createPingIntent(false, false), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

                val alarmManager = Nuovo.instance().context()
                        .getSystemService(Context.ALARM_SERVICE) as AlarmManager
                if (pendingIntent != null) {
                    alarmManager.cancel(pendingIntent)
                    pendingIntent.cancel()
                }
            } catch (e: Exception) {
                AppLog.error(e, "Exception while cancel ping alarm")
            }
        }
    }
}
