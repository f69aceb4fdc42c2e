/*
 * Turns a ping error into an empty-string result and resets the failure count shared with the
 * alarm to zero.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.alarms;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import io.reactivex.functions.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class PingErrorHandler implements Function<Throwable, String> {
    final NuovoPingAlarm alarm;

    @Override
    @NotNull
    public final String apply(@Nullable Throwable error) {
        // A zero count lets RetryOnErrorFunction, which reads this field, allow retries again, the
        // first with no delay (0 × 2000 ms).
        alarm.failureCount = 0;
        AppLog.info("Unable to ping to server even multiple tries");
        return "";
    }

    PingErrorHandler(NuovoPingAlarm alarm) {
        this.alarm = alarm;
    }
}
