package com.fenvelia.mobilock.nuovo.sdk.internal.alarms;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

import kotlin.Metadata;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = "\0\u0014\n\0\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\u0003\n\0\u0010\0\u001a\u001a\u0012\u0006\u0012\u0004\u0018\u00010\u0002 \u0003*\f\u0012\u0006\u0012\u0004\u0018\u00010\u0002\u0018\u00010\u00010\u00012\u0010\u0010\u0004\u001a\f\u0012\b\b\u0001\u0012\u0004\u0018\u00010\u00050\u0001H\n\u00a2\u0006\u0002\b\u0006", d2 = {"<anonymous>",
        "Lio/reactivex/Observable;", "", "kotlin.jvm.PlatformType", "observable", "", "apply"}, k = 3, mv = {1, 1, 16})
final class RetryOnErrorFunction implements Function<Observable<? extends Throwable>, Observable<?>> {
    final NuovoPingAlarm alarm;

    @Override
    public final Observable<?> apply(@NotNull Observable<? extends Throwable> observable) {
        // Retries with a delay growing with the failure count until three failures are reached
        return observable.flatMap(new Function<Throwable, Observable<? extends Boolean>>() {
            @Override
            public Observable<? extends Boolean> apply(@Nullable Throwable error) {
                AppLog.error(error, "Error ====");
                AppLog.info("NuovoPingAlarm : retry when.. : " + RetryOnErrorFunction.this.alarm.failureCount);
                return RetryOnErrorFunction.this.alarm.failureCount < 3 ? Observable.just(true).delay(((long) RetryOnErrorFunction.this.alarm.failureCount) * 2000, TimeUnit.MILLISECONDS) : Observable.<Boolean>error(error);
            }
        });
    }

    RetryOnErrorFunction(NuovoPingAlarm alarm) {
        this.alarm = alarm;
    }
}
