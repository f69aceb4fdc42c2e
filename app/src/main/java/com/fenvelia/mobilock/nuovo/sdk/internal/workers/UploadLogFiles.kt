/*
 * doWork takes the path stored under FILE_PATH_KEY and has CryptoUtils turn that file into a zip
 * with the uploader's encryption key. It posts the zip as the multipart part "file" for the device
 * id held in preferences. A successful response ends the work, while an error status or any
 * exception goes to shouldRetry with the attempt count. createWorkRequest builds the request,
 * which WorkManager holds until a network is connected.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkerParameters
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto.CryptoUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto.LogFileUploader
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoConstants
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File

/**
 * Uploads one log file, given by its path: the file is decrypted into a zip beside the logs and
 * the zip is posted for the enrolled device. Failures are retried as AbstractWorker says.
 */
class UploadLogFiles(context: Context, workerParams: WorkerParameters) : AbstractWorker(context, workerParams) {

    override fun doWork(): Result {
        return try {
            // A missing path makes !! throw, which lands in the catch like any other failure.
            val file = File(inputData.getString(FILE_PATH_KEY)!!)
            val zip = CryptoUtils.INSTANCE.decryptToZip(file, LogFileUploader.Companion.getInstance()!!.encryptionKey!!, applicationContext)
            val part = MultipartBody.Part.createFormData("file", zip.name, RequestBody.create(MediaType.parse("application/zip"), zip))
            // With no stored device id the upload still goes out, with 0 as the id.
            val response = (Nuovo.instance() as NuovoInternal).api()
                    .uploadLogsFile(NuovoPreferences.getInt(NuovoConstants.DEVICE_ID_KEY, 0), part)!!.execute()
            if (response.isSuccessful) {
                AppLog.log("Log file %s uploaded", file.name)
                Result.success()
            } else {
                shouldRetry(runAttemptCount, response.code(), null)
            }
        } catch (e: Exception) {
            AppLog.log("Log file upload failed %s", e)
            // No response exists on this path, so -1 goes where the status code would, and the
            // exception is passed along too.
            shouldRetry(runAttemptCount, -1, e)
        }
    }

    companion object {
        const val FILE_PATH_KEY = "file_path"

        fun createWorkRequest(data: Data): OneTimeWorkRequest {
            val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
            return OneTimeWorkRequest.Builder(UploadLogFiles::class.java)
                    .setInputData(data)
                    .setConstraints(constraints)
                    .build()
        }
    }
}
