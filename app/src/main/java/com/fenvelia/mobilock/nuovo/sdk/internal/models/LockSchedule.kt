/*
 * Stores one lock schedule as a Room row in the lock_schedule table, with Gson keys on the same
 * fields so it can also be read from JSON. The companion object is the only way in: load reads the
 * row inside an RxJava Single, loadOnSameThread reads it on the caller's thread, clear deletes
 * every row, and save writes a schedule back under the stored row's id. generate only builds or
 * updates an object and does not store it, so a caller has to pass its result to save. For every
 * date field, -1 means unset or disabled.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models

import android.text.TextUtils
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import app.scheduler.LockScheduleManager
import com.google.gson.annotations.SerializedName
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import io.reactivex.Single
import java.util.Calendar

@Entity(
    tableName = "lock_schedule"
)
class LockSchedule {

    companion object {
        /**
         * Name given to schedules that generate creates; isAutoGenerated compares mName against
         * it.
         */
        const val AUTO_GEN_NAME = "AUTO_GEN_SCHEDULE"

        const val ID = "id"
        const val NAME = "name"
        const val START_SCHEDULE = "start_schedule"
        const val END_SCHEDULE = "end_schedule"
        const val LOCK_ON_LAST_DAY_OF_MONTH = "lock_on_last_day_of_month"
        const val LOCK_DATE = "lock_date"
        const val UNLOCK_AFTER = "unlock_after"
        const val LOCK_ONLY_OFFLINE = "lock_only_offline"
        const val LOCK_EVEN_ONLINE = "lock_even_online"
        const val FIRST_LOCK_DATE_IN_MILLIS = "first_lock_date_in_millis"
        const val NEXT_LOCK_DATE_IN_MILLIS = "next_lock_date_in_millis"

        /**
         * The query runs only when the Single is subscribed, outside this lock, and on whatever
         * scheduler the subscriber picks. The result is wrapped in NuovoOptional because an RxJava
         * Single cannot emit null when no row exists.
         */
        @Synchronized
        fun load(): Single<NuovoOptional<LockSchedule?>> {
            return Single.fromCallable {
                val obj = (Nuovo.instance() as NuovoInternal).database()!!.lockScheduleDao().load()
                NuovoOptional(obj)
            }
        }

        @Synchronized
        fun loadOnSameThread(): LockSchedule? {
            try {
                return (Nuovo.instance() as NuovoInternal).database()!!.lockScheduleDao().load()
            } catch (e: Exception) {
                AppLog.log("Exception while loadOnSameThread the LockSchedule")
            }
            return null
        }

        /**
         * Any failure is logged and swallowed, so the caller cannot tell whether the rows were
         * deleted.
         */
        fun clear() {
            try {
                (Nuovo.instance() as NuovoInternal).database()!!.lockScheduleDao().deleteAll()
            } catch (e: Exception) {
                AppLog.log("Exception while deleting the LockSchedule")
            }
        }

        /**
         * Generates a Auto Gen Lock Schedule or if [schedule] object is not null
         * Updates it with [firstLockDate] or [nextLockDateNeedsToBeSet]
         */
        fun generate(schedule: LockSchedule?, firstLockDate: Long,
                     nextLockDateNeedsToBeSet: Long): LockSchedule? {
            try {
                // Working copies of the two dates; each is reset to -1 when its date has passed
                // and no lock is still due for it.
                var validFirstLockDate = firstLockDate
                var nextLockDate = nextLockDateNeedsToBeSet
                var displayFirstLockDate = ""
                var displayNexLockDate = ""

                // Correct the first lock date before setting the default.
                if (firstLockDate != -1L) {
                    // Calendar for the first lock date, later moved back to the start of that day.
                    val firstLockCal = Calendar.getInstance()
                    firstLockCal.timeInMillis = firstLockDate

                    /**
                     * Set hour, minute and second to zero so the date can be
                     * compared with the current day.
                     */
                    firstLockCal[Calendar.HOUR_OF_DAY] = 0
                    firstLockCal[Calendar.MINUTE] = 0
                    firstLockCal[Calendar.SECOND] = 0

                    // Holds the full current time, so it is "before" firstLockCal only on an
                    // earlier day.
                    var todayCal = Calendar.getInstance()
                    todayCal.timeInMillis = System.currentTimeMillis()
                    val currentDay = todayCal[Calendar.DAY_OF_MONTH]

                    val firstLockDay = firstLockCal[Calendar.DAY_OF_MONTH]
                    val currentMonth = todayCal[Calendar.MONTH]
                    val firstLockMonth = firstLockCal[Calendar.MONTH]

                    // The date is kept if it is a later day, the same day and month (the year is
                    // not compared), or still needs a lock by LockScheduleManager. For example,
                    // with a first lock on 10 March, today being 9 March keeps it. Today being 12
                    // March sets it to -1 unless the manager says a lock is still needed.
                    if (todayCal.before(firstLockCal)
                        || currentDay == firstLockDay && currentMonth == firstLockMonth
                        || LockScheduleManager.isTodayAfterGivenDateAndNeedsLock(firstLockDate, LockScheduleManager.LockDateKind.FIRST)) {

                        // Only used for the log line. Calendar.MONTH counts from 0, so 5 March
                        // gives "5/3".
                        displayFirstLockDate = firstLockCal[Calendar.DAY_OF_MONTH].toString() + "/" + (firstLockCal[Calendar.MONTH] + 1)
                    } else {
                        /**
                         * If first lock date is less than the current date
                         * make it disabled
                         */
                        validFirstLockDate = -1
                    }
                }

                // Correct the next lock date before setting the default.
                if (nextLockDate != -1L) {
                    // Same correction as for the first lock date, but the manager check uses
                    // LockDateKind.NEXT.
                    val nextLockCal = Calendar.getInstance()
                    nextLockCal.timeInMillis = nextLockDate

                    /**
                     * Set hour, minute and second to zero so the date can be
                     * compared with the current day.
                     */
                    nextLockCal[Calendar.HOUR_OF_DAY] = 0
                    nextLockCal[Calendar.MINUTE] = 0
                    nextLockCal[Calendar.SECOND] = 0

                    var todayCal = Calendar.getInstance()
                    todayCal.timeInMillis = System.currentTimeMillis()
                    val currentDay = todayCal[Calendar.DAY_OF_MONTH]

                    val nextLockDay = nextLockCal[Calendar.DAY_OF_MONTH]
                    val currentMonth = todayCal[Calendar.MONTH]
                    val nextLockMonth = nextLockCal[Calendar.MONTH]

                    // Same three-way rule as the first date: a later day, the same day and month,
                    // or a lock still due.
                    if (todayCal.before(nextLockCal)
                        || currentDay == nextLockDay && currentMonth == nextLockMonth
                        || LockScheduleManager.isTodayAfterGivenDateAndNeedsLock(nextLockDate, LockScheduleManager.LockDateKind.NEXT)) {

                        displayNexLockDate = nextLockCal[Calendar.DAY_OF_MONTH].toString() + "/" + (nextLockCal[Calendar.MONTH] + 1)
                    } else {
                        /**
                         * If Next lock date is less than the current date
                         * make it disabled
                         */
                        nextLockDate = -1
                    }
                }

                // An empty value in this log means that date was -1 or has just been disabled.
                AppLog.log("FNL: First Lock Date is %s, Next Lock Date %s", displayFirstLockDate,
                    displayNexLockDate)

                /**
                 * Check if both firstLockDate and nextLockDate are defaulting to -1
                 * if not defaulting to -1 then create an Auto Gen Schedule
                 * else return null over here. This schedule is not needed.
                 */
                if (validFirstLockDate != -1L || nextLockDate != -1L) {
                    // A passed schedule keeps all its other fields, and only the two dates are
                    // overwritten. A new one gets AUTO_GEN_NAME and mUnlockAfter -1, unlike the
                    // field default of 0.
                    val autoGenSchedule = schedule ?: LockSchedule().apply {
                        mName = AUTO_GEN_NAME
                        mUnlockAfter = -1
                    }

                    // Store the first and next lock dates on the schedule.
                    autoGenSchedule.mFirstLockDateInMillis = validFirstLockDate
                    // Either date may still be -1 here; only the case where both are -1 is ruled
                    // out above.
                    autoGenSchedule.mNextLockDateInMillis = nextLockDate

                    return autoGenSchedule
                }
            } catch (e: Exception) {
                AppLog.log("Exception in generating Auto-Gen Schedule %s", e)
            }

            // Reached when both dates end up -1 or an exception was thrown. In that case nothing
            // is generated and the passed schedule is left unchanged.
            return null
        }

        @Synchronized
        internal fun save(schedule: LockSchedule) {
            try {
                /**
                 * Reuse the id of the stored schedule so that only one
                 * LockSchedule row is kept.
                 */
                (Nuovo.instance() as NuovoInternal).database()!!.lockScheduleDao().load()?.let {
                    schedule.mId = it.mId
                }

                (Nuovo.instance() as NuovoInternal).database()!!.lockScheduleDao().insert(schedule)
            } catch (e: Exception) {
                AppLog.log("Exception while storing the LockSchedule")
            }
        }
    }

    /**
     * 0 marks a schedule that has never been stored, so Room generates the key on its first
     * insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @JvmField
    var mId: Long = 0

    @SerializedName("name")
    @ColumnInfo(name = NAME)
    @JvmField
    var mName: String? = null

    /**
     * Start and end are epoch-style longs, with -1 meaning not set.
     */
    @SerializedName("start_schedule")
    @ColumnInfo(name = START_SCHEDULE, defaultValue = "-1")
    @JvmField
    var mStartSchedule = -1L

    @SerializedName("end_schedule")
    @ColumnInfo(name = END_SCHEDULE, defaultValue = "-1")
    @JvmField
    var mEndSchedule = -1L

    /**
     * An Int day value, unlike the millisecond dates, with -1 meaning not set.
     */
    @SerializedName("lock_date")
    @ColumnInfo(name = LOCK_DATE, defaultValue = "-1")
    @JvmField
    var mLockDate = -1

    /**
     * The JSON key lock_at_last_date_month differs from the column name lock_on_last_day_of_month.
     */
    @SerializedName("lock_at_last_date_month")
    @ColumnInfo(name = LOCK_ON_LAST_DAY_OF_MONTH, defaultValue = "0")
    @JvmField
    var mLockOnLastDayOfMonth = false

    @SerializedName("unlock_after")
    @ColumnInfo(name = UNLOCK_AFTER, defaultValue = "0")
    @JvmField
    var mUnlockAfter = 0

    /**
     * Both online flags default to false, both in the field and in the column default.
     */
    @SerializedName("lock_only_offline")
    @ColumnInfo(name = LOCK_ONLY_OFFLINE, defaultValue = "0")
    @JvmField
    var mLockOnlyOffline = false

    @SerializedName("lock_even_online")
    @ColumnInfo(name = LOCK_EVEN_ONLINE, defaultValue = "0")
    @JvmField
    var mLockEvenOnline = false

    /**
     * The JSON key first_lock_date maps to the first_lock_date_in_millis column. generate sets
     * this field to -1 once the date has passed.
     */
    @SerializedName("first_lock_date")
    @ColumnInfo(name = FIRST_LOCK_DATE_IN_MILLIS, defaultValue = "-1")
    @JvmField
    var mFirstLockDateInMillis = -1L

    /**
     * Set together with mFirstLockDateInMillis by generate, and follows the same -1 rule.
     */
    @SerializedName("next_lock_date")
    @ColumnInfo(name = NEXT_LOCK_DATE_IN_MILLIS, defaultValue = "-1")
    @JvmField
    var mNextLockDateInMillis = -1L

    fun getName(): String? {
        return mName
    }

    fun getStartSchedule(): Long {
        return mStartSchedule
    }

    fun getEndSchedule(): Long {
        return mEndSchedule
    }

    fun getLockDate(): Int {
        return mLockDate
    }

    fun isLockOnLastDayOfMonth(): Boolean {
        return mLockOnLastDayOfMonth
    }

    fun getUnlockAfter(): Int {
        return mUnlockAfter
    }

    fun isLockOnlyOffline(): Boolean {
        return mLockOnlyOffline
    }

    fun isLockEvenOnline(): Boolean {
        return mLockEvenOnline
    }

    fun isAutoGenerated(): Boolean {
        return TextUtils.equals(mName, AUTO_GEN_NAME)
    }

    /**
     * Returns -1 when the first lock date is unset or disabled.
     */
    fun firstLockDateInMillis(): Long {
        return mFirstLockDateInMillis
    }

    /**
     * Returns -1 when the next lock date is unset or disabled.
     */
    fun nextLockDateInMillis(): Long {
        return mNextLockDateInMillis
    }
}
