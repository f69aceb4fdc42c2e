/*
 * Subscribes to the background export task; all three callbacks are empty, so completion, values
 * and any error from that Observable cause no action.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Subscriber;

public final class UploadSubscriber extends Subscriber<Void> {
    UploadSubscriber() {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(@NotNull Throwable e) {
    }

    @Override
    public void onNext(@Nullable Void t) {
    }
}
