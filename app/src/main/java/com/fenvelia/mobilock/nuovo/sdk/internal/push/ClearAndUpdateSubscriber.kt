/*
 * Ends the RxJava chain that clearAndUpdate starts, so that a failure in clearing, fetching or
 * uploading the push token ends up in the log.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import retrofit2.Response
import rx.Subscriber

/**
 * Only errors are logged; responses and completion are ignored.
 */
class ClearAndUpdateSubscriber : Subscriber<Response<*>>(){
    override fun onError(e: Throwable) {
        AppLog.logError(e, "Failed to clearAndUpdate push token")
    }

    override fun onCompleted() {

    }

    override fun onNext(t: Response<*>?) {

    }
}
