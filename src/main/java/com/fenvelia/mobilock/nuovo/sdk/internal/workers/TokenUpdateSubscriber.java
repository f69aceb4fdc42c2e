package com.fenvelia.mobilock.nuovo.sdk.internal.workers;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import o.f.a.d_2;

import p.n_2;

import retrofit2.Response;

public final class TokenUpdateSubscriber extends n_2<Response<?>> {


    TokenUpdateSubscriber() {
        //Do nothing;
    }
    @Override
    public void onCompleted() {
        //Do nothing
    }

    /**
     * Only errors are logged; onNext ignores each response whatever its status.
     */
    @Override
    public void onError(@d_2 Throwable throwable) {
        AppLog.INSTANCE.log("@@Push Failed to updated token");
    }

    @Override
    public void onNext(@d_2 Response<?> response) {
        //Do nothing
    }
}
