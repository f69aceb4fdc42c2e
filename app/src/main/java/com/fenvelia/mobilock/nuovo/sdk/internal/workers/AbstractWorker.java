/*
 * Base WorkManager worker whose shouldRetry turns a run attempt count, an HTTP status code (or -1)
 * and a throwable into a retry or failure Result, with a 30-minute retry window exposed through
 * the static Companion.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.NuovoCheckoutController;

import java.io.IOException;
import java.net.HttpURLConnection;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractWorker extends Worker {

    /**
     * 30 * 60000 ms is 1,800,000 ms, or 30 minutes, returned by getRetryWindow().
     */
    private static final int RETRY_WINDOW_MS = 30 * 60000;

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public static int getRetryWindow() {
            return RETRY_WINDOW_MS;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public static final int FIRST_ATTEMPT = 1;

    public AbstractWorker(@NotNull Context context, @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * A 401 calls die(); other errors outside 400-499 (except -1) are retried;
     * the rest are retried only while runAttemptCount is below FIRST_ATTEMPT.
     */
    @NotNull
    public Result shouldRetry(int runAttemptCount, int errorCode, @Nullable Throwable e) {
        // A 401 calls die() and then falls through to the failure result at the end.
        if (errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            NuovoCheckoutController.INSTANCE.die();
        } else if (errorCode != -1 && (400 > errorCode || 499 < errorCode)) {
            // Codes outside 400-499, such as 500 or 302, retry at once whatever the attempt count.
            Result result = Result.retry();
            return result;
        } else if (runAttemptCount < FIRST_ATTEMPT) {
            Result result = Result.retry();
            return result;
        } else if (e != null && (e instanceof IOException)) {
            Result.failure();
        }
        Result result = Result.failure();
        return result;
    }
}
