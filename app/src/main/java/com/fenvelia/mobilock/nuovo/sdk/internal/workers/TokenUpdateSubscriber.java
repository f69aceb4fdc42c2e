/*
 * Receives the outcome of the push token sync started by PushRegistrationWork. It ignores the
 * response and completion, and only writes a log line when the sync fails, without the throwable's
 * details.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import org.jetbrains.annotations.NotNull;

import rx.Subscriber;

import retrofit2.Response;

public final class TokenUpdateSubscriber extends Subscriber<Response<?>> {


    TokenUpdateSubscriber() {
        //Do nothing;
    }
    @Override
    public void onCompleted() {
        //Do nothing
    }

    @Override
    public void onError(@NotNull Throwable throwable) {
        AppLog.log("@@Push Failed to updated token");
    }

    @Override
    public void onNext(@NotNull Response<?> response) {
        //Do nothing
    }
}
