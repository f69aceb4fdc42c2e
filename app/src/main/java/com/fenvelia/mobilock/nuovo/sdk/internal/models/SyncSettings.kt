/*
 * Holds the device-control policy received as JSON and kept in a single Room row in the "settings"
 * table. Gson maps JSON keys onto the fields, and Room persists most of them. The lock dates and
 * lock schedule are marked @Ignore, so they exist only on objects parsed from JSON. The companion
 * reaches the settings DAO through the SDK singleton and turns failures into null, silence or an
 * error Single. save copies the stored row's id into the incoming object before inserting it.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey
import com.google.gson.annotations.SerializedName
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import io.reactivex.Observable
import io.reactivex.Single

@Entity(tableName = "settings")
class SyncSettings {
    @ColumnInfo(name = Columns.ID)
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    @JvmField
    @SerializedName("allow_usb_debugging")
    @ColumnInfo(name = Columns.ALLOW_USB_DEBUGGING)
    var mAllowUSBDebugging: Boolean = false

    /**
     * The column is named allow_safe_mode but stores the disable flag, so readers must negate it,
     * as allowSafeMode does.
     */
    @JvmField
    @SerializedName("disable_safe_mode")
    @ColumnInfo(name = Columns.ALLOW_SAFE_MODE)
    var mDisableSafeMode: Boolean = false

    @JvmField
    @SerializedName(value = "allow_factory_reset")
    @ColumnInfo(name = Columns.ALLOW_FACTORY_RESET)
    var mAllowFactoryReset: Boolean = false

    @JvmField
    @SerializedName("allow_messaging_app")
    @ColumnInfo(name = Columns.ALLOW_MESSAGING_APP)
    var mAllowMessagingApp: Boolean = false

    @JvmField
    @SerializedName("allow_outgoing_calls")
    @ColumnInfo(name = Columns.ALLOW_OUTGOING_CALLS)
    var mAllowOutgoingCalls: Boolean = false

    /**
     * Compared against the companion constants; the default 0 equals UNLOCK_DEVICE.
     */
    @JvmField
    @SerializedName("device_state")
    @ColumnInfo(name = Columns.DEVICE_STATE)
    var mDeviceState: Int = 0

    @JvmField
    @SerializedName("device_state_reason")
    @ColumnInfo(name = Columns.STATE_REASON)
    var mReason: String? = null

    @JvmField
    @ColumnInfo(name = Columns.FRP_ID)
    var mFrpId: String? = null

    @JvmField
    @SerializedName("frp_ids")
    @ColumnInfo(name = Columns.FRP_IDS)
    var mFrpIds: MutableList<String>? = mutableListOf()

    @JvmField
    @SerializedName("add_account")
    @ColumnInfo(name = Columns.ADD_ACCOUNT)
    var mAddAccount: String = "com.google"

    @JvmField
    @SerializedName("mapped_imsi")
    @ColumnInfo(name = Columns.MAPPED_IMSI)
    var mMappedIMSIs: MutableList<String>? = mutableListOf()

    @JvmField
    @SerializedName("ping_duration")
    @ColumnInfo(name = Columns.PING_DURATION)
    var mPingDuration: Long = 0

    @JvmField
    @SerializedName("hide_agent")
    @ColumnInfo(name = Columns.HIDE_AGENT)
    var mHideAgent: Boolean = false

    @JvmField
    @SerializedName("homepage_url")
    @ColumnInfo(name = Columns.HOMEPAGE_URL)
    var mHomepageURL: String? = null

    @JvmField
    @SerializedName("persist_do_state")
    @ColumnInfo(name = Columns.ALLOW_ADVANCE_FRP)
    var mAllowAdvancedFRP: Boolean = false

    @JvmField
    @SerializedName("lock_on_sim_change")
    @ColumnInfo(name = Columns.LOCK_ON_SIM_SWAP)
    var mLockOnSimSwap: Boolean = false

    /**
     * Not persisted, so a copy loaded from the database always reads -1 here, meaning no date.
     */
    @JvmField
    @SerializedName("first_lock_date_in_millis")
    @Ignore
    var mFirstLockDateInMillis: Long = -1L

    @JvmField
    @SerializedName("next_lock_date_in_millis")
    @Ignore
    var mNextLockDateInMillis: Long = -1L

    /**
     * Also not persisted, so schedules exist only on parsed or freshly generated objects.
     */
    @JvmField
    @SerializedName("lock_schedule")
    @Ignore
    var mLockSchedule: LockSchedule? = null

    companion object {
        const val UNKNOWN = -1

        const val UNLOCK_DEVICE = 0

        const val LOCK_DEVICE = 1

        /**
         * Runs the query synchronously on the caller's thread. Any exception, including a failed
         * cast or a missing database, yields null, the same as when no row exists.
         */
        fun getSettingsOnCallingThread(): SyncSettings? {
            try {
                val nuovoInternal = Nuovo.instance() as NuovoInternal
                return nuovoInternal.database()?.settingsDao()?.getSettings()
            } catch (e: Exception) {
            }
            return null
        }

        fun loadAsObservable(): Observable<NuovoOptional<SyncSettings>> {
            // fromCallable defers the read until subscription. NuovoOptional carries a missing
            // row, because RxJava 2 does not allow null emissions.
            return Observable.fromCallable { NuovoOptional(getSettingsOnCallingThread()) }
        }

        fun loadAsSingle(): Single<SyncSettings> {
            try {
                val nuovoInternal = Nuovo.instance() as NuovoInternal
                // If database() or settingsDao() is null, the !! throws, and the catch turns that
                // into the error Single below.
                return nuovoInternal.database()?.settingsDao()?.observeSettingsSingle()!!
            } catch (e: Exception) {
            }
            return Single.error(IllegalStateException("Settings could not be read"))
        }

        fun save(settings: SyncSettings?) {
            try {
                // Reads the existing row first so the incoming object can take over its primary
                // key.
                val settingsOnCallingThread = getSettingsOnCallingThread()
                if (settingsOnCallingThread != null && settings != null) {
                    // Example: the stored row has id 1 and new settings parsed from JSON have id
                    // 0, so they are inserted with id 1. With no stored row the id stays 0 and
                    // Room autogenerates one.
                    settings.id = settingsOnCallingThread.id
                }
                val nuovoInternal = Nuovo.instance() as NuovoInternal
                // Failures are swallowed, so callers cannot tell whether the write happened.
                nuovoInternal.database()?.settingsDao()?.insert(settings)
            } catch (e: Exception) {
            }
        }

        // Regenerates the lock schedule from the current one and the first/next lock dates
        fun createOrUpdateLockSchedule(settings: SyncSettings?) {
            // A null argument throws here, and nothing in this method catches it.
            val mLockSchedule = settings!!.lockSchedule
            // The dates come from the @Ignore fields, so this needs an object parsed from JSON; a
            // database copy passes -1 for both.
            var generate = LockSchedule.generate(mLockSchedule, settings.firstLockDate(),
                settings.nextLockDate())
            // A null result leaves the existing schedule in place rather than clearing it.
            if (generate != null) {
                settings.mLockSchedule = generate
            }
        }

    }

    /**
     * Turns both null and an empty list into null, so callers only need one check. Otherwise it
     * returns a new array.
     */
    val fRPIds: Array<String>?
        get() = if (mFrpIds == null || mFrpIds?.size == 0) null else mFrpIds?.toTypedArray()

    fun setFrpId(frpId: String?) {
        this.mFrpId = frpId
    }

    /**
     * Like fRPIds, it maps empty to null, but it returns the stored list itself, so changes to the
     * result change this object.
     */
    val mappedImsiNumbers: List<String>?
        get(){
            return if (mMappedIMSIs == null || mMappedIMSIs!!.isEmpty()) {
                null
            } else {
                mMappedIMSIs
            }
        }

    val lockSchedule: LockSchedule?
        get() = mLockSchedule

    fun addAccount(): String {
        return mAddAccount
    }

    fun firstLockDate(): Long {
        return mFirstLockDateInMillis
    }

    val reason: String?
        get() {
            return mReason
        }

    fun pingDuration(): Long {
        return mPingDuration
    }

    /**
     * Returns currently set state of device
     */
    fun currentDeviceState(): Int {
        return mDeviceState
    }

    fun allowFactoryReset(): Boolean {
        return mAllowFactoryReset
    }

    fun allowOutgoingCalls(): Boolean {
        return mAllowOutgoingCalls
    }

    fun allowMessagingApp(): Boolean {
        return mAllowMessagingApp
    }

    /**
     * Only LOCK_DEVICE counts as locked; UNKNOWN and UNLOCK_DEVICE both give false.
     */
    fun isLocked(): Boolean {
        return mDeviceState == LOCK_DEVICE
    }

    fun allowSafeMode(): Boolean {
        return !mDisableSafeMode
    }

    fun allowUSBDebugging(): Boolean {
        return mAllowUSBDebugging
    }

    fun setState(deviceState: Int) {
        this.mDeviceState = deviceState
    }

    fun setReason(reason: String) {
        this.mReason = reason
    }

    fun hideAgent(): Boolean {
        return mHideAgent
    }

    fun homePageURL(): String? {
        return mHomepageURL
    }

    fun allowAdvancedFRP(): Boolean {
        return mAllowAdvancedFRP
    }

    fun isLockOnSimSwap(): Boolean {
        return mLockOnSimSwap
    }

    fun nextLockDate(): Long {
        return mNextLockDateInMillis
    }

    interface Columns {
        companion object {
            const val ID = "id"

            const val ALLOW_USB_DEBUGGING = "allow_usb_debugging"

            const val DEVICE_STATE = "device_state"

            const val STATE_REASON = "device_state_reason"

            const val ALLOW_FACTORY_RESET = "allow_factory_reset"

            const val ALLOW_OUTGOING_CALLS = "allow_outgoing_calls"

            const val ALLOW_MESSAGING_APP = "allow_messaging_app"

            const val FRP_ID = "frp_id"

            const val FRP_IDS = "frp_ids"

            const val ADD_ACCOUNT = "add_account"

            const val MAPPED_IMSI = "mapped_imsi_numbers"

            const val PING_DURATION = "ping_duration"

            const val ALLOW_SAFE_MODE = "allow_safe_mode"

            const val HIDE_AGENT = "hide_agent"

            const val HOMEPAGE_URL = "homepage_url"

            /**
             * The column reuses the JSON key name, while the field and accessor call it advanced
             * FRP.
             */
            const val ALLOW_ADVANCE_FRP = "persist_do_state"

            const val LOCK_ON_SIM_SWAP = "lock_on_sim_swap"
        }
    }
}
