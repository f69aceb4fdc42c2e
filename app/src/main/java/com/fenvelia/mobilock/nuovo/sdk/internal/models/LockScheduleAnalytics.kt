/*
 * Persists a history of lock schedule status changes in a Room table, one row per event, with the
 * schedule id, name, timestamp and integer status. Callers reach the table only through the
 * companion helpers, which each fetch the SDK database from the Nuovo singleton cast to
 * NuovoInternal and call its lock schedule analytics DAO. Lookups come in three forms: lazy
 * Observable or Single wrappers that query when subscribed, and a blocking call on the caller's
 * thread. Writes and deletes log failures rather than throwing, and the blocking lookup prints
 * them and returns null.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models

import androidx.annotation.Nullable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Event store for the status changes of lock schedules.
 */
@Entity(tableName = "lock_schedule_analytics")
class LockScheduleAnalytics(
        @ColumnInfo(name = SCHEDULE_ID)
        @JvmField var mScheduleId: String?,
        @ColumnInfo(name = NAME)
        @JvmField var mName: String?,
        @ColumnInfo(name = DATE_TIME, defaultValue = "0")
        @JvmField var mDateTime: Long,
        @ColumnInfo(name = STATUS, defaultValue = "0")
        @JvmField var mStatus: Int
) {

    /**
     * Left at 0 so Room's autoGenerate assigns the next row id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = ID)
    @JvmField var mId: Long = 0

    /**
     * Named stages a schedule can pass through, while the entity itself stores its status as a
     * plain Int.
     */
    enum class Status {
        SCHEDULED,
        STARTED,
        INTERRUPTED,
        COMPLETED
    }

    fun getStatus(): Int {
        return mStatus
    }

    fun setStatus(status: Int) {
        this.mStatus = status
    }

    /**
     * Returns the schedule id column, which is what the companion lookups take as their id
     * argument.
     */
    fun getUniqueId(): String? {
        return mScheduleId
    }

    fun getName(): String? {
        return mName
    }

    fun getDateTime(): Long {
        return mDateTime
    }

    companion object {
        const val ID = "id"
        const val SCHEDULE_ID = "schedule_unique_id"
        const val NAME = "name"
        const val DATE_TIME = "date_time"
        const val STATUS = "status"

        /**
         * The query runs only when the Observable is subscribed; each subscription queries again
         * and emits one item. The result is wrapped in NuovoOptional because RxJava treats a null
         * from fromCallable as an error.
         */
        @Nullable
        @Synchronized
        fun getByUniqueIdAndStatus(id: String, status: Int): Observable<NuovoOptional<LockScheduleAnalytics>> {
            return Observable.fromCallable {
                val nuovo = Nuovo.instance() as NuovoInternal
                val analytics = nuovo.database()!!.lockScheduleAnalyticsDao().getByScheduleIdAndStatus(id, status)
                NuovoOptional(analytics)
            }
        }

        @Nullable
        @Synchronized
        fun getLastItemById(id: String): Observable<NuovoOptional<LockScheduleAnalytics>> {
            return Observable.fromCallable {
                val nuovo = Nuovo.instance() as NuovoInternal
                val analytics = nuovo.database()!!.lockScheduleAnalyticsDao().getLastItemById(id)
                NuovoOptional(analytics)
            }
        }

        /**
         * Same lookup as getLastItemById but as a Single, for callers that want exactly one result
         * or an error.
         */
        @Nullable
        @Synchronized
        fun getLastItemByIdAsSingle(id: String): Single<NuovoOptional<LockScheduleAnalytics>> {
            return Single.fromCallable {
                val nuovo = Nuovo.instance() as NuovoInternal
                val analytics = nuovo.database()!!.lockScheduleAnalyticsDao().getLastItemById(id)
                NuovoOptional(analytics)
            }
        }

        /**
         * Queries on the calling thread, so it blocks until the DAO returns; any exception is
         * printed and turned into a null result, as is a missing row.
         */
        @Nullable
        @Synchronized
        fun getLastItemByIdOnSameThread(id: String): LockScheduleAnalytics? {
            try {
                val nuovo = Nuovo.instance() as NuovoInternal
                return nuovo.database()!!.lockScheduleAnalyticsDao().getLastItemById(id)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }


        /**
         * Failures, including an unavailable database, are logged and swallowed, so callers cannot
         * tell whether the row was stored.
         */
        @Synchronized
        fun save(analytics: LockScheduleAnalytics?) {
            try {
                val nuovo = Nuovo.instance() as NuovoInternal
                nuovo.database()!!.lockScheduleAnalyticsDao().insert(analytics)
            } catch (e: Exception) {
                AppLog.error("Exception while storing the LockSchedule analytics")
            }
        }

        /**
         * Removes every analytics row through the DAO; errors are logged rather than thrown.
         */
        fun clear() {
            try {
                val nuovo = Nuovo.instance() as NuovoInternal
                nuovo.database()!!.lockScheduleAnalyticsDao().deleteAll()
            } catch (e: Exception) {
                AppLog.error("Exception while deleting the LockSchedule analytics")
            }
        }
    }

}
