/*
 * Collapses bursts of SIM-swap check requests into a single check: each checkForSimSwapLock call
 * pushes a value into a subject, and the debounced stream runs on an IO thread. Each event that
 * gets through loads the stored settings and hands them to a new SimSwapObserver.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync

import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

enum class SimSwapLockManager {
    INSTANCE;

    private val publishSubject = PublishSubject.create<String>();
    init {
        // Only an emission followed by 300 ms of quiet passes, so three calls 100 ms apart yield
        // one check.
        publishSubject.debounce(300, TimeUnit.MILLISECONDS)
            .observeOn(Schedulers.io())
            .subscribe(subscriber)
    }

    private val subscriber: Observer<String>
        get() = object : Observer<String> {
            override fun onNext(s: String) {
                checkSimStateForLock();
            }

            override fun onError(e: Throwable) {}
            override fun onComplete() {}
            override fun onSubscribe(d: Disposable) {}
        }

    fun checkForSimSwapLock(){
        publishSubject.onNext("")
    }

    private fun checkSimStateForLock() {
        val database = (Nuovo.instance() as NuovoInternal).database()
        database!!.settingsDao().observeSettingsSingle()
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(SimSwapObserver());
    }
}
