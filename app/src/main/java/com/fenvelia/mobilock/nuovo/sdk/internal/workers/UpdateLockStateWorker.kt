/*
 * Reports a lock state and reason to the server's update-lock-state call for this device, which is
 * identified by DeviceUtils.getUniqueId. scheduleWithReason puts the pair into the worker's input
 * data and enqueues it under one fixed unique name. doWork reads the pair back, makes the call,
 * and writes the outcome to the same key_sync_sim_swap_lock_status preference that
 * SyncSettingsWorker uses. Unlike that worker, the pair travels with the request rather than
 * through preferences.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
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
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateModel
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoLockStateRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Response

class UpdateLockStateWorker(appContext: Context?, params: WorkerParameters?) : AbstractWorker(appContext!!, params!!) {

    override fun doWork(): Result {
        AppLog.log("simstate : sync a lock state to Server")

        // Missing input yields a null reason and state -1, and these are still sent as they are.
        val reason = inputData.getString(KEY_REASON)
        val lock_state = inputData.getInt(KEY_LOCK_STATE, -1)
        val call: Call<ResponseBody>? = (Nuovo.instance() as NuovoInternal).api().updateLockState(DeviceUtils.getUniqueId(Nuovo.instance().context()), NuovoLockStateRequest(NuovoLockStateModel(lock_state, reason)))

        try {
            val response: Response<ResponseBody> = call!!.execute()
            // we got success response
            if (response.isSuccessful) {
                AppLog.log("simstate : UpdateLockStateWorker sync success")
                // SyncSettingsWorker writes the same preference, so its value reflects whichever
                // of the two finished last.
                NuovoPreferences.putValue("key_sync_sim_swap_lock_status", true)
                return Result.success()
            } else {
                AppLog.log("simstate : UpdateLockStateWorker sync failed")
                NuovoPreferences.putValue("key_sync_sim_swap_lock_status", false)
                return shouldRetry(runAttemptCount, response.code(), null)
            }
        } catch (e: Exception) {
            // An exception leaves the status flag unchanged, unlike a non-2xx reply; -1 stands in
            // for the missing HTTP status.
            return shouldRetry(runAttemptCount, -1, e)
        }

    }

    companion object UpdateLockStateScheduler {

        const val TAG = "UpdateLockStateWorker"
        /**
         * These names match SyncSettingsWorker's preference keys, but here they serve only as keys
         * in the input Data.
         */
        const val KEY_REASON = "key_reason"
        const val KEY_LOCK_STATE = "key_lock_state"

        fun scheduleWithReason(lock_state: Int, reason: String?) {
            try {
                AppLog.log("simstate : Scheduling a One Time UpdateLockStateWorker")

                val constraints = Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()

                val data = Data.Builder()
                        .putInt(KEY_LOCK_STATE, lock_state)
                        .putString(KEY_REASON, reason)
                        .build()

                val workRequest = OneTimeWorkRequest.Builder(UpdateLockStateWorker::class.java)
                        .setConstraints(constraints)
                        .setInputData(data)
                        .build()

                // REPLACE cancels any earlier request under this name that has not finished. For
                // example, scheduling (1, "a") and then (2, "b") before a network is available
                // delivers only (2, "b").
                WorkManager.getInstance().enqueueUniqueWork(UpdateLockStateWorker.TAG,
                        ExistingWorkPolicy.REPLACE, workRequest)
            } catch (e: Exception) {
                AppLog.log("simstate : Exception while scheduling a UpdateLockStateWorker %s", e)
            }

        }

        fun cancelJob() {
            try {
                // These requests carry no tag, so cancellation uses the same unique name they were
                // enqueued with.
                WorkManager.getInstance().cancelUniqueWork(TAG)
            } catch (ignored: Exception) {
            }

        }
    }
}
