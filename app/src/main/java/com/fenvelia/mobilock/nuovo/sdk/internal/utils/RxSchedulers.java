package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import androidx.annotation.NonNull;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RxSchedulers {

    /**
     * Timer with delay on mainThread, passed through the provided scheduler and finally observed on mainThread.
     */
    public static void subscribeDelayedOnMain(final long delay, @NonNull final TimeUnit timeUnit, @NonNull Scheduler runOn, @NonNull RxRunner rxRunner) {
        // The timer fires on main, hops to runOn, then back to main, so doWork itself always runs
        // on the main thread.
        Completable.timer(delay, timeUnit, AndroidSchedulers.mainThread())
                .observeOn(runOn)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxRunner);
    }

    /**
     * Subscribed on mainThread, and observed on mainThread
     */
    public static void subscribeOnMain(@NonNull RxRunner rxRunner) {
        // doWork is posted to the main thread's queue and runs later, not inline in this call.
        Completable.complete()
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxRunner);
    }

    /**
     * Subscribed on io() thread and observe on io() no UI work should be done on it
     */
    public static void subscribeOnBackground(@NonNull RxRunner rxRunner) {
        Completable.complete()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(rxRunner);
    }

    /**
     * Timer with delay on mainThread, observed on mainThread
     */
    public static void subscribeDelayed(final long delay, @NonNull final TimeUnit timeUnit, @NonNull RxRunner rxRunner) {
        Completable.timer(delay, timeUnit, AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(rxRunner);
    }

    /**
     * Subscribed on io() thread and observe on io() no UI work should be done on it
     */
    public static void subscribeDelayedOnBackground(long delay, @NonNull TimeUnit timeUnit, @NonNull RxRunner rxRunner) {
        // Without a scheduler argument the timer counts on the computation scheduler; subscribeOn
        // does not move it, but observeOn moves doWork to io.
        Completable.timer(delay, timeUnit)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(rxRunner);
    }

    /**
     * Subscribed and observed on the given scheduler
     */
    public static void subscribeSingleOnMain(@NonNull Scheduler scheduler, @NonNull RxRunner runner) {
        // doWork runs on the given scheduler, which need not be the main thread.
        Completable.complete()
                .subscribeOn(scheduler)
                .observeOn(scheduler)
                .subscribe(runner);
    }
}
