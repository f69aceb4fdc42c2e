/*
 * Uploads the current device metrics through updateDeviceInfo. createRequest builds a one-time
 * request that runs only while a network is connected, and the caller must enqueue it. doWork
 * returns success on a 2xx response. Otherwise it hands the decision to AbstractWorker's
 * shouldRetry, passing the attempt count, an HTTP code and any exception.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfoRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceMetrics

/**
 * Job for sending the collected [DeviceMetrics] to the server.
 *
 */
class DeviceInfoWork(context: Context,
                     workerParams: WorkerParameters) : AbstractWorker(context, workerParams) {

    override fun doWork(): Result {
        // Metrics are collected outside the try block, so an exception here is thrown from doWork
        // and never reaches shouldRetry.
        val deviceMetrics = DeviceMetrics.collect(Nuovo.instance().context())
        val deviceInfoRequest = DeviceInfoRequest(deviceMetrics)

        try {
            val resp = (Nuovo.instance() as NuovoInternal).api().updateDeviceInfo(deviceInfoRequest)!!.execute()
            return if (!resp.isSuccessful) {
                // On an HTTP error, the status code is passed and the exception is null.
                shouldRetry(runAttemptCount, resp.code(), null)
            } else {
                AppLog.d("DeviceInfoWork sync success")
                Result.success()
            }
        } catch (ex: Exception) {
            // -1 means no HTTP response was received, and the exception is passed in its place.
            return shouldRetry(runAttemptCount, -1, ex)
        }
    }

    companion object {
        const val DEVICE_INFO_TAG = "com.fenvelia.nuovo.DeviceInfoWork"

        /**
         * The request has no tag and no backoff setting.
         */
        fun createRequest(): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()

            return OneTimeWorkRequest.Builder(DeviceInfoWork::class.java)
                    .setConstraints(constraints)
                    .build()
        }
    }
}
