/*
 * Confirms an earlier check-in with the backend and records enrollment. Before collecting device
 * metrics, doWork tries to obtain READ_PHONE_STATE for itself. It then sends the metrics, keyed by
 * the device's unique id, in one blocking call. A 2xx response sets "nu_is_enrolled" to true,
 * posts ConfirmCheckInEvent and returns success. Every other path posts a NetworkErrorEvent and
 * returns failure. schedule and cancelJobs are tied together only by CONFIRM_CHECK_IN_TAG.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.event.NetworkErrorEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.ConfirmCheckInEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.ConfirmCheckInRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceMetrics
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoException
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.PermissionUtils
import retrofit2.adapter.rxjava.HttpException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Confirms the device's check-in with the backend and marks the
 * device as enrolled when the confirmation succeeds.
 *
 */
class ConfirmCheckinWorker(context: Context, parameters: WorkerParameters) : AbstractWorker(context, parameters) {
    companion object {
        /**
         * cancelJobs cancels by this tag, so it removes every request that schedule has enqueued,
         * not just the newest one.
         */
        const val CONFIRM_CHECK_IN_TAG = "ConfirmCheckInJob"

        /**
         * Any exception from WorkManager is swallowed, so callers can cancel without guarding the
         * call.
         */
        fun cancelJobs() {
            try {
                WorkManager.getInstance().cancelAllWorkByTag(CONFIRM_CHECK_IN_TAG)
            } catch (ignore: Exception) {
            }
        }

        /**
         * Each call enqueues a separate request with no unique-work policy, so calling it twice
         * runs two confirmations. The empty constraints let the work start without a network.
         */
        fun schedule() {
            val constraints = Constraints.Builder()
                    .build()
            val oneTimeWorkRequest = OneTimeWorkRequest
                    .Builder(ConfirmCheckinWorker::class.java)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, AbstractWorker.Companion.getRetryWindow().toLong(), TimeUnit.MILLISECONDS)
                    .addTag(CONFIRM_CHECK_IN_TAG)
                    .setConstraints(constraints)
                    .build()
            WorkManager.getInstance()
                    .enqueue(oneTimeWorkRequest)
        }
    }

    override fun doWork(): Result {
        try {
            // READ PHONE STATE Permission (TELEPHONY INFO)
            AppLog.d("ConfirmCheckInJob called")
            // The self-grant is attempted only when the permission is missing. If it fails, the
            // error is ignored and the confirmation goes ahead with whatever metrics can still be
            // read.
            if (!PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.permissionString)) {
                AppLog.d("READ_PHONE_STATE not granted trying to grant permissions silently on same thread")
                try {
                    // Asking permissions on same thread
                    ComplianceManager.grantSelfPermissionOnSameThread()
                } catch (e: Exception) {
                }
            }

            // This is logged after the grant attempt, so the log shows whether that attempt
            // worked.
            AppLog.d("READ_PHONE_STATE state while confirm checkin = %s", PermissionUtils.isPermissionGranted(PermissionUtils.Permissions.READ_PHONE_STATE.permissionString))
            val deviceMetrics = DeviceMetrics.collect(Nuovo.instance().context())

            val confirmCheckInObserver = (Nuovo.instance() as NuovoInternal).api().confirmCheckIn(
                    DeviceUtils.getUniqueId(Nuovo.instance().context()),
                    ConfirmCheckInRequest(deviceMetrics))
            // execute blocks the worker thread. Connection errors arrive as IOException below. A
            // null call makes the !! throw, and the generic catch handles that.
            val confirmCheckInResponse = confirmCheckInObserver!!.execute()

            // Only a 2xx response counts. The enrolled flag is written before the event is posted,
            // so listeners already see the device as enrolled.
            if (confirmCheckInResponse.isSuccessful) {
                // Save that the device is enrolled.
                NuovoPreferences.putValue("nu_is_enrolled", true)
                (Nuovo.instance() as NuovoInternal).bus().post(ConfirmCheckInEvent())
                return Result.success()
            } else {
                (Nuovo.instance() as NuovoInternal).bus().post(NetworkErrorEvent(HttpException(confirmCheckInResponse)))
            }
        } catch (e: IOException) {
            (Nuovo.instance() as NuovoInternal).bus().post(NetworkErrorEvent(e))
        } catch (e: NuovoException) {
            (Nuovo.instance() as NuovoInternal).bus().post(NetworkErrorEvent(e))
        } catch (e: Exception) {
            // Only this catch-all branch logs the exception. The other branches just post it as a
            // NetworkErrorEvent.
            AppLog.d("Check-In Worker Failed with exception %s", e)
            (Nuovo.instance() as NuovoInternal).bus().post(NetworkErrorEvent(e))
        }
        // Every path that does not succeed ends here, including a non-2xx response that has
        // already posted its error.
        return Result.failure()
    }
}
