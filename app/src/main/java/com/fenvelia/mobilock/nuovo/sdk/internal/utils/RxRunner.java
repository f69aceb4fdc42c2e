/*
 * Observer base that runs doWork once the Completable it is subscribed to completes. An exception
 * from doWork is sent to onError, which, like upstream errors, only logs it.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.utils;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import io.reactivex.rxjava3.core.CompletableObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

public abstract class RxRunner implements CompletableObserver {

    @Override
    public void onSubscribe(@NotNull Disposable d) {

    }

    @Override
    public void onComplete() {
        try {
            doWork();
        } catch (Exception e) {
            onError(e);
        }
    }

    @Override
    public void onError(@NotNull Throwable e) {
        AppLog.error("RxRunner exp = %s", e.toString());
    }

    public abstract void doWork();
}
