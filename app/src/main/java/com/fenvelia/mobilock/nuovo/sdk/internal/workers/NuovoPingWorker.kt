/*
 * Pings the server with whether this app is the default launcher. PingScheduleTask reads the ping
 * duration from the settings database and enqueues a unique periodic request under JOB_ID,
 * replacing any existing one; pingNow adds a separate one-time ping. Both kinds of request need a
 * connected network. In doWork, a 401 response cancels the work tagged JOB_ID, which stops the
 * periodic pings, while other failures go to shouldRetry.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoPingRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DefaultLauncherHelper
import rx.Single
import java.net.HttpURLConnection
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

class NuovoPingWorker(context: Context, workerParams: WorkerParameters) : AbstractWorker(context, workerParams) {

    override fun doWork(): Result {
        // The launcher state is read when the work runs, so each ping reports the current value.
        val nuovoPingRequest = NuovoPingRequest(DefaultLauncherHelper.isDefaultLauncher())
        val nuovoPingCall = (Nuovo.instance() as NuovoInternal).api().nuovoPing(nuovoPingRequest)

        return try {

            val response = nuovoPingCall!!.execute()

            when {
                response.isSuccessful -> Result.success()
                else -> {
                    // Unauthorized: stop the periodic pings
                    if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                        // One-time requests from pingNow carry no tag and are not affected; only
                        // the periodic work stops, and it stays stopped until schedule runs again.
                        cancelJob()
                    }

                    shouldRetry(runAttemptCount, response.code(), null)
                }
            }

        } catch (e: Exception) {
            shouldRetry(runAttemptCount, -1, e)
        }
    }

    companion object {

        /**
         * Serves as both the unique work name and the tag, so enqueueUniquePeriodicWork and
         * cancelAllWorkByTag address the same work.
         */
        const val JOB_ID = "NuovoPingJob"

        fun pingNow() {
            try {
                AppLog.log("Scheduling a One Time Ping")

                val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

                val request = OneTimeWorkRequest.Builder(NuovoPingWorker::class.java)
                        .setConstraints(constraints)
                        .build()

                WorkManager.getInstance().enqueue(request)

            } catch (ex: Exception) {
                // Scheduling errors are only logged, so pingNow never throws to its caller.
                AppLog.log("Exception while scheduling a one-off ping %s", ex)
            }
        }

        fun schedule() {
            // No scheduler is given, so the task runs on the calling thread, including its
            // blocking database read.
            Single.fromCallable(PingScheduleTask).subscribe()
        }

        /** Enqueues the periodic ping afresh (REPLACE), so its backoff starts over with the synced duration. */
        fun resetBackOff() {
            schedule()
        }

        fun cancelJob() {
            try {
                // Any exception is swallowed, so cancellation is best effort and the caller gets
                // no result.
                WorkManager.getInstance().cancelAllWorkByTag(JOB_ID)
            } catch (ex: Exception) {
            }
        }
    }

    private object PingScheduleTask : Callable<Void?> {

        override fun call(): Void? {

            val database = (Nuovo.instance() as NuovoInternal).database()!!

            // blockingGet holds the thread until the settings are available.
            val settings = database.settingsDao().observeSettings().blockingGet()
            // The duration is in minutes; for example, 15 becomes 15 * 60 * 1000 = 900000 ms.
            // WorkManager raises any periodic interval below 15 minutes to that minimum.
            val interval = settings?.pingDuration()?.toLong()

            // Ping duration is stored in minutes
            val pingDurationInMillis = interval!! * 60 * 1000

            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

            // Schedule a new Job with the latest ping duration
            val request = PeriodicWorkRequest.Builder(NuovoPingWorker::class.java, pingDurationInMillis, TimeUnit.MILLISECONDS)
                    .setConstraints(constraints)
                    .addTag(JOB_ID)
                    .build()

            // REPLACE cancels any work already under JOB_ID and enqueues this request, so a
            // changed interval takes effect right away.
            WorkManager.getInstance().enqueueUniquePeriodicWork(JOB_ID, ExistingPeriodicWorkPolicy.REPLACE, request)

            // A Callable<Void?> has to return something, and null is the only value it can return.
            return null
        }
    }
}
