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
import com.fenvelia.mobilock.nuovo.sdk.internal.event.CheckInEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.event.GenericErrorEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.CheckInRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceMetrics
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceAdminUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoException
import retrofit2.adapter.rxjava.HttpException
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 *
 * Handles Check in to the backend.
 *
 * It performs the following actions in the order that they are written below
 *
 * - Collect Device Parameters
 * - Send a Checkin
 * - Receive and Save AuthToken
 *
 */
class CheckInWorker(context: Context, parameters: WorkerParameters) : AbstractWorker(context, parameters) {

    companion object {
        const val CHECK_IN_TAG = "CheckInJob"
        /**
         * Schedule the check-in job
         */
        fun schedule() {
            // No constraints are set, so the check-in does not wait for a network connection or
            // any other device condition before running.
            val constraints = Constraints.Builder()
                    .build()

            // Backoff uses retryWindow, read as milliseconds; it only applies if WorkManager is
            // told to retry this request.
            val oneTimeWorkRequest = OneTimeWorkRequest
                    .Builder(CheckInWorker::class.java)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, AbstractWorker.Companion.getRetryWindow().toLong(), TimeUnit.MILLISECONDS)
                    .addTag(CHECK_IN_TAG)
                    .setConstraints(constraints)
                    .build()

            // The request is not unique, so each call adds another request under CHECK_IN_TAG.
            // cancelJobs removes all of them.
            WorkManager.getInstance()
                    .enqueue(oneTimeWorkRequest)
        }

        /**
         * Cancel Jobs
         *
         */
        fun cancelJobs() {
            // Errors are swallowed so cancelling never throws to the caller, for example when
            // WorkManager has not been initialised yet.
            try {
                WorkManager.getInstance().cancelAllWorkByTag(CHECK_IN_TAG)
            } catch (e: Exception) {}
        }
    }

    /**
     * Steps run in a fixed order: clear the license, collect metrics, build the request, call the
     * API, then empty the stored enrollment code. Every outcome except a 2xx response returns
     * failure.
     */
    override fun doWork(): Result {
        try {
            // Clear the license held for this package
            try {
                // A missing license info or a failure here is ignored so the check-in still goes
                // ahead.
                ComplianceManager.provider?.clearLicense(Nuovo.instance().context().packageName)
            } catch (e: Exception) {
            }

            // Gather device specific information
            val deviceMetrics = DeviceMetrics.collect(Nuovo.instance().context())
            val isDeviceAdmin = DeviceAdminUtils.Companion.isAdminActive()
            val enrollmentCode = NuovoPreferences.getString("enrollment_code")

            // The enrollment code is emptied once the server has answered. A call that fails before
            // that keeps it, so the next start checks in with it again.
            val checkInRequest = CheckInRequest(deviceMetrics,
                    false,
                    isDeviceAdmin,
                    null,
                    enrollmentCode)

            // Call Check In Api
            val checkInCall = (Nuovo.instance() as NuovoInternal).api().checkIn(checkInRequest)
            // The call is synchronous on the worker thread. Network errors surface as IOException
            // and are caught below.
            val checkInResponse = checkInCall!!.execute()

            // We have read the enrollmentCode for current session.
            NuovoPreferences.putValue("enrollment_code", "")

            return if (checkInResponse.isSuccessful) {
                AppLog.d("Check-In Job Succeeded")

                // Save the token for further use
                AuthTokenManager.setToken(checkInResponse.body()!!.token())
                (Nuovo.instance() as NuovoInternal).bus().post(CheckInEvent(checkInResponse))

                // Success is returned only after the token has been saved and CheckInEvent posted.
                Result.success()
            } else {
                AppLog.d("Check-In Worker Failed %d", checkInResponse.code())
                (Nuovo.instance() as NuovoInternal).bus().post(GenericErrorEvent(HttpException(checkInResponse)))
                Result.failure()
            }
        } catch (e: IOException) {
            (Nuovo.instance() as NuovoInternal).bus().post(GenericErrorEvent(e))
        } catch (e: NuovoException) {
            (Nuovo.instance() as NuovoInternal).bus().post(GenericErrorEvent(e))
        } catch (e: Exception) {
            AppLog.d("Check-In Worker Failed with exception %s", e)
            (Nuovo.instance() as NuovoInternal).bus().post(GenericErrorEvent(e))
        }

        // Reached only from the catch blocks, after the error event has been posted.
        return Result.failure()
    }
}
