/*
 * Syncs this device's settings with the server and can carry a pending lock state and reason along
 * with the sync. syncNow(lock_state, reason) stores that pair in NuovoPreferences and enqueues a
 * worker with ignore_response set. The other scheduling methods enqueue a plain worker, and
 * syncOnSameThread runs the same steps on the caller's thread. Each run reads the stored pair and
 * sends it only when both parts are set, then saves the returned settings. It clears the pair only
 * if no newer one was stored meanwhile, and it records the delivery outcome in the
 * key_sync_sim_swap_lock_status flag.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
import android.text.TextUtils
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.EventBus
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateModel
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.sync.SyncSettingsManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.RxRunner
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.RxSchedulers
import retrofit2.Call
import java.util.concurrent.TimeUnit

/**
 * Runs under WorkManager for requests enqueued by the companion's scheduling methods.
 */
class SyncSettingsWorker(appContext: Context, params: WorkerParameters) : AbstractWorker(appContext, params) {

    /**
     * Returns success for any 2xx reply; on a non-2xx reply or an exception, the result comes from
     * shouldRetry with the attempt count.
     */
    override fun doWork(): Result {
        AppLog.log("Sending a Sync to Server")
        // inform we have started a sync
        ComplianceManager.onSyncStarted()
        // The defaults -1 and "" mean nothing is pending; both parts must be set for the pair to
        // be sent, so state 2 with an empty reason gives a plain sync.
        val lock_state = NuovoPreferences.getInt(KEY_LOCK_STATE, -1)
        val lock_reason = NuovoPreferences.getString(KEY_REASON, "")
        // Only syncNow(lock_state, reason) sets this to true; the plain schedulers pass no input
        // data, so it defaults to false.
        val ignoreResponse = inputData.getBoolean("ignore_response", false)
        val call: Call<SyncSettings>? = if (lock_state != -1 && !TextUtils.isEmpty(lock_reason)) {
            (Nuovo.instance() as NuovoInternal).api().syncSettings(NuovoLockStateRequest(NuovoLockStateModel(lock_state, lock_reason)))
        } else {
            (Nuovo.instance() as NuovoInternal).api().syncSettings()
        }

        try {
            // execute() blocks, which is acceptable here because doWork runs on a WorkManager
            // background thread.
            val response = call!!.execute()

            // we got success response
            if (response.isSuccessful) {
                val newSettings = response.body()!!
                // The settings are saved before the ignoreResponse check, so they are stored even
                // when they are not applied.
                SyncSettings.save(newSettings)
                // The state and reason read at the start are cleared only after a successful
                // response, so a later sync will not resend them, and only while no newer ones
                // were stored meanwhile. The status flag set to true records that they were
                // delivered.
                if (lock_state != -1 && !TextUtils.isEmpty(lock_reason) && isStillPending(lock_state, lock_reason)) {
                    // clear the stored state and reason
                    AppLog.log("Clearing stored state and reason")
                    NuovoPreferences.putValue("key_sync_sim_swap_lock_status", true)
                    NuovoPreferences.putValue(KEY_LOCK_STATE, -1)
                    NuovoPreferences.putValue(KEY_REASON, "")
                }
                // With ignoreResponse set, this whole block is skipped, including the
                // onSyncFinished call, and the new settings are neither announced nor applied.
                if (!ignoreResponse) {
                    SyncSettingsManager.onSettingsChanged(newSettings)
                    EventBus.onEventMainThread(SyncSettingsEvent(response))
                    SyncSettingsManager.apply(newSettings)

                    ComplianceManager.onSyncFinished()
                }
                return Result.success()
            } else {
                AppLog.log("Error in SS %s", response.code())
                // The flag is written only when a pair was actually sent, so a failed plain sync
                // leaves an earlier delivery result unchanged.
                if (lock_state != -1 && !TextUtils.isEmpty(lock_reason)) {
                    NuovoPreferences.putValue("key_sync_sim_swap_lock_status", false)
                }
                ComplianceManager.onSyncFinished()
                return shouldRetry(runAttemptCount, response.code(), null)
            }
        } catch (e: Exception) {
            AppLog.log("Exception in SS %s", e)
            if (lock_state != -1 && !TextUtils.isEmpty(lock_reason)) {
                NuovoPreferences.putValue("key_sync_sim_swap_lock_status", false)
            }
            ComplianceManager.onSyncFinished()
            // -1 is passed where no HTTP status exists, and the exception is passed instead.
            return shouldRetry(runAttemptCount, -1, e)
        }

    }

    companion object {

        /**
         * Serves as the tag on every request this class enqueues and as the prefix of each unique
         * work name.
         */
        const val JOB_ID = "SyncSettingsWorker"
        const val KEY_REASON = "key_reason"
        /**
         * Written by syncNow together with KEY_REASON but never cleared here, so it keeps the last
         * reason after a successful sync resets KEY_REASON.
         */
        const val KEY_REASON_FOR_OFFLINE_USE = "key_reason_for_offline"
        const val KEY_LOCK_STATE = "key_lock_state"

        /**
         * The pair goes to preferences, not input data, so the worker sends whatever is stored
         * when it runs. If a second call comes before the first worker runs, both workers send the
         * newer pair. A null reason counts as empty, which leads to a plain sync.
         */
        fun syncNow(lock_state: Int, reason: String?) {
            try {
                AppLog.log("Scheduling a One Time SyncSettings Worker with Reason")

                NuovoPreferences.putValue(KEY_LOCK_STATE, lock_state)
                NuovoPreferences.putValue(KEY_REASON, reason)
                NuovoPreferences.putValue(KEY_REASON_FOR_OFFLINE_USE,reason)

                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

                val data = Data.Builder()
                        .putBoolean("ignore_response",true)
                        .build()

                val workRequest = OneTimeWorkRequest.Builder(SyncSettingsWorker::class.java)
                        .addTag(JOB_ID)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build()

                // Appending the current time makes each unique name distinct, so KEEP only drops a
                // request when two calls fall in the same millisecond while the first is still
                // queued.
                WorkManager.getInstance().enqueueUniqueWork(SyncSettingsWorker.JOB_ID + System.currentTimeMillis(),
                        ExistingWorkPolicy.KEEP, workRequest)
            } catch (e: Exception) {
                AppLog.log("Exception while scheduling a one-off sync %s", e)
            }
        }

        fun syncNow() {
            try {
                AppLog.log("Scheduling a One Time SyncSettings Worker")

                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

                val workRequest = OneTimeWorkRequest.Builder(SyncSettingsWorker::class.java)
                        .addTag(JOB_ID)
                        .setConstraints(constraints)
                        .build()

                WorkManager.getInstance().enqueueUniqueWork(SyncSettingsWorker.JOB_ID + System.currentTimeMillis(),
                        ExistingWorkPolicy.KEEP, workRequest)
            } catch (e: Exception) {
                AppLog.log("Exception while scheduling a one-off sync %s", e)
            }
        }

        /**
         * A synchronous variant that blocks the caller for the network call and never retries;
         * failures are only logged. The outer try also catches errors thrown before the call, such
         * as from the instance cast or api().
         */
        fun syncOnSameThread() {
            try {
                AppLog.log("Sending a Sync to Server")

                // inform that we started a sync
                ComplianceManager.onSyncStarted()
                val lock_state = NuovoPreferences.getInt(KEY_LOCK_STATE, -1)
                val lock_reason = NuovoPreferences.getString(KEY_REASON, "")
                val call: Call<SyncSettings>? = if (lock_state != -1 && !TextUtils.isEmpty(lock_reason)) {
                    (Nuovo.instance() as NuovoInternal).api().syncSettings(NuovoLockStateRequest(NuovoLockStateModel(lock_state,lock_reason)))
                } else {
                    (Nuovo.instance() as NuovoInternal).api().syncSettings()
                }

                try {
                    val response = call!!.execute()

                    // we got success response
                    if (response.isSuccessful) {
                        val newSettings = response.body()!!
                        SyncSettings.save(newSettings)
                        if (lock_state != -1 && !TextUtils.isEmpty(lock_reason) && isStillPending(lock_state, lock_reason)) {
                            // clear the stored state and reason
                            AppLog.log("Clearing stored state and reason")
                            NuovoPreferences.putValue("key_sync_sim_swap_lock_status", true)
                            NuovoPreferences.putValue(KEY_LOCK_STATE, -1)
                            NuovoPreferences.putValue(KEY_REASON, "")
                        }
                        SyncSettingsManager.onSettingsChanged(newSettings)
                        EventBus.onEventMainThread(SyncSettingsEvent(response))

                        // Reset the backoff
                        NuovoPingWorker.resetBackOff()

                        SyncSettingsManager.apply(newSettings)

                        ComplianceManager.onSyncFinished()

                        return
                    } else {
                        AppLog.log("Error in SS %s", response.code())
                        if (lock_state != -1 && !TextUtils.isEmpty(lock_reason)) {
                            NuovoPreferences.putValue("key_sync_sim_swap_lock_status", false)
                        }
                        ComplianceManager.onSyncFinished()
                        // Returns without retrying, and the caller is not told that the sync
                        // failed.
                        return
                    }
                } catch (e: Exception) {
                    AppLog.log("Exception in SS %s", e)
                    if (lock_state != -1 && !TextUtils.isEmpty(lock_reason)) {
                        NuovoPreferences.putValue("key_sync_sim_swap_lock_status", false)
                    }
                    ComplianceManager.onSyncFinished()
                }
            } catch (e: Exception) {
                AppLog.log("syncOnSameThread with exception %s", e)
            }
        }

        /**
         * Waits 15 seconds on a background scheduler before enqueuing the same request as
         * syncNow(); the network constraint is checked only after that delay.
         */
        fun syncWithDelay() {
            RxSchedulers.subscribeDelayedOnBackground(15, TimeUnit.SECONDS, object : RxRunner() {
                override fun doWork() {
                    try {
                        AppLog.log("Scheduling a One Time SyncSettings Worker")

                        val constraints = Constraints.Builder()
                                .setRequiredNetworkType(NetworkType.CONNECTED)
                                .build()

                        val workRequest = OneTimeWorkRequest.Builder(SyncSettingsWorker::class.java)
                                .addTag(JOB_ID)
                                .setConstraints(constraints)
                                .build()

                        WorkManager.getInstance().enqueueUniqueWork(SyncSettingsWorker.JOB_ID + System.currentTimeMillis(),
                                ExistingWorkPolicy.KEEP, workRequest)
                    } catch (e: Exception) {
                        AppLog.log("Exception while scheduling a one-off sync %s", e)
                    }

                }
            })
        }

        /** The lock state and reason a sync sent are still the stored ones (none newer came meanwhile). */
        private fun isStillPending(lock_state: Int, lock_reason: String?): Boolean {
            // For example, if a sync sent (2, "x") and syncNow(3, "y") ran meanwhile, this returns
            // false, so (3, "y") stays stored for the next sync.
            return NuovoPreferences.getInt(KEY_LOCK_STATE, -1) == lock_state && NuovoPreferences.getString(KEY_REASON, "") == lock_reason
        }

        fun cancelJob() {
            try {
                // Every request enqueued here carries the JOB_ID tag, so this cancels every
                // pending sync regardless of its unique name.
                WorkManager.getInstance().cancelAllWorkByTag(JOB_ID)
            } catch (ignored: Exception) {
            }

        }

    }
}
