/*
 * Requests an enterprise license key in background work. enqueueRequest puts the provider name
 * into the work input data and enqueues a one-time request with no constraints; doWork later reads
 * that name back, calls the API synchronously and hands a successful body to
 * ComplianceManager.handleLicenseResponse. Every failure path, whether an unsuccessful HTTP code
 * or a thrown exception, posts a GenericErrorEvent on the shared bus and returns failure, so
 * WorkManager does not rerun the work.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.GenericErrorEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoEnterpriseLicenseRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoException
import retrofit2.adapter.rxjava.HttpException
import java.io.IOException

class ELMGetLicenseKey(context: Context, workerParams: WorkerParameters) : AbstractWorker(context, workerParams) {


    override fun doWork(): ListenableWorker.Result {
        return try {

            // getString returns null when the key is absent, and enqueueRequest accepts a null
            // name, so the request may be built with a null provider.
            val providerName = inputData.getString(providerNameKey)
            AppLog.log("ELM::: Making the Request")

            val nuovo = Nuovo.instance() as NuovoInternal
            val call = nuovo.api.getELMKey(NuovoEnterpriseLicenseRequest(providerName))
            // execute runs on the worker's background thread; if getELMKey returns null, the !!
            // throws and the generic Exception handler below turns it into a failure.
            val response = call!!.execute()

            if (response.isSuccessful) {

                // Only a 2xx response reaches this point, and its body is passed on unchanged.
                ComplianceManager.handleLicenseResponse(response.body())

                ListenableWorker.Result.success()
            } else {
                // The response is wrapped in an HttpException so that bus listeners receive the
                // status code along with the error.
                AppLog.log("Check-In Worker Failed %d", response.code())

                (Nuovo.instance() as NuovoInternal).bus.post(GenericErrorEvent(HttpException(response)))

                ListenableWorker.Result.failure()
            }

        } catch (ioException: IOException) {

            (Nuovo.instance() as NuovoInternal).bus.post(GenericErrorEvent(ioException))

            // Network errors thrown by execute end here, reported through the same event type as
            // HTTP errors.
            ListenableWorker.Result.failure()
        } catch (commandException: NuovoException) {

            (Nuovo.instance() as NuovoInternal).bus.post(GenericErrorEvent(commandException))

            ListenableWorker.Result.failure()
        } catch (exception: Exception) {
            // Catches everything else, including the exception thrown by the null-call check
            // above.
            AppLog.log("Check-In Worker Failed with exception %s", exception)

            (Nuovo.instance() as NuovoInternal).bus.post(GenericErrorEvent(exception))

            ListenableWorker.Result.failure()
        }

    }


    companion object {

        /**
         * The same key is used to write the input in enqueueRequest and to read it in doWork.
         */
        const val providerNameKey = "provider_name"

        fun enqueueRequest(providerName: String?) {
            AppLog.log("ELM::: Queuing Request")

            val inputData = Data.Builder()
                    .putString(providerNameKey, providerName)
                    .build()


            // TODO: What should be the constraints here ? for License key request ?
            val constraints = Constraints.Builder().build()

            // The tag lets these requests be found or cancelled as a group; the work is not
            // unique, so repeated calls enqueue separate requests.
            val request = OneTimeWorkRequest.Builder(ELMGetLicenseKey::class.java)
                    .setInputData(inputData)
                    .addTag("ELMGetLicenseKey")
                    .setConstraints(constraints)
                    .build()

            WorkManager
                    .getInstance()
                    .enqueue(request)
        }
    }
}
