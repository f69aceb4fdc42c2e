/*
 * Reports the device's enterprise activation status to the server in background work. enqueueSync
 * schedules a one-time request with exponential backoff, and doWork sends the device secure id
 * with a default-constructed activation request. A 2xx response ends the work. Any other code, or
 * any exception, is handed to shouldRetry with the attempt count, and its result decides whether
 * WorkManager runs the work again under that backoff.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoEnterpriseActivationRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import java.util.concurrent.TimeUnit

class ELMSyncActivationStatus(context: Context, workerParams: WorkerParameters) : AbstractWorker(context, workerParams) {


    override fun doWork(): ListenableWorker.Result {

        return try {

            AppLog.log("NuovoEnterpriseActivationStatusSyncJob called")

            val nuovo = Nuovo.instance() as NuovoInternal
            // The call runs synchronously; if the API returns a null call, the !! throws and the
            // catch below handles it.
            val response = nuovo.api.syncELMActivationStatus(DeviceUtils.getDeviceSecureId(), NuovoEnterpriseActivationRequest())!!.execute()

            if (response.isSuccessful) {
                ListenableWorker.Result.success()
            } else {
                shouldRetry(runAttemptCount, response.code(), null)
            }

        } catch (e: Exception) {
            // -1 marks the absence of an HTTP status, so shouldRetry relies on the exception
            // instead.
            shouldRetry(runAttemptCount, -1, e)
        }
    }

    companion object {

        fun enqueueSync() {

            // TODO: What should be the Constraints here?
            val constraints = Constraints.Builder().build()


            // The retry window from AbstractWorker is read as milliseconds and used as the initial
            // backoff delay, which the exponential policy doubles on each later attempt.
            val syncActivationStatusWorker = OneTimeWorkRequest.Builder(ELMSyncActivationStatus::class.java)
                    .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, AbstractWorker.Companion.getRetryWindow().toLong(), TimeUnit.MILLISECONDS)
                    .addTag("ELMSyncActivationStatus")
                    .setConstraints(constraints)
                    .build()

            WorkManager.getInstance().enqueue(syncActivationStatusWorker)
        }
    }
}
