/*
 * Loads the home page URL from the sync settings into one shared WebAppEngine so that its content
 * gets cached. loadPageInBackgroundForStoreCache reads the stored settings itself on an RxJava io
 * thread and loads only when they report a locked state. loadPageForStoreCache takes settings from
 * the caller and loads on the Android main thread. Both paths go through loadWebView, which
 * creates the engine on first use and reuses it afterwards. Load callbacks are ignored, and
 * failures are swallowed or only logged.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp

import android.content.Context
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.functions.Consumer
import java.util.concurrent.Callable

enum class WebAppCacheHelper : IWebAppHandler {
    INSTANCE;

    private var webAppEngine: WebAppEngine? = null
    /**
     * Evaluated when the enum constant is first touched, so Nuovo.instance() must already be able
     * to give a context by then.
     */
    var mContext: Context = Nuovo.instance().context()

    fun loadPageInBackgroundForStoreCache() {
        Completable.fromCallable(object : Callable<Void?> {
            override fun call(): Void? {
                try {
                    // blockingGet waits on the settings query, which is acceptable only because
                    // this callable runs on the io scheduler.
                    val settings = (Nuovo.instance() as NuovoInternal).database()!!.settingsDao().observeSettings().blockingGet()
                    if (settings != null && settings.isLocked()) {
                        loadWebView(settings)
                    }
                } catch (ignore: Exception) {
                    // no-op
                }
                // A Callable<Void?> has no value to return, so null is the only possible result.
                return null
            }
        })
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .onErrorComplete()
            .subscribe()
    }

    internal fun loadPageForStoreCache(settings : SyncSettings?) {
        Observable
            .fromCallable(object : Callable<Any> {
                override fun call(): Any {
                    // Yields the settings on success and Unit if loading throws (or there are none).
                    return try {
                        loadWebView(settings)
                        settings!!
                    } catch (ignore: Exception) {
                        Unit
                    }
                }
            })
            .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .doOnError(ErrorLogger.instance)
            .subscribe()
    }

    private fun loadWebView(settings: SyncSettings?) {
        try {
            settings?.let {
                // The engine is built once and kept across calls; setContext still re-applies
                // mContext before every load.
                if (webAppEngine == null) {
                    webAppEngine = WebAppEngine(mContext)
                }
                webAppEngine!!.setContext(mContext)
                webAppEngine!!.loadPage(it.homePageURL(), this)
            }
        } catch (e: Exception) {
            // no-op
        }
    }

    override fun onLoading(loading: Boolean) {
        // no-op
    }

    override fun onError(errorCode: Int) {
        // no-op
    }

    override fun onProgressChanged(newProgress: Int) {
        // no-op
    }

    /**
     * Shared through the companion instance so each subscription in loadPageForStoreCache logs
     * errors with the same consumer.
     */
    private class ErrorLogger : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            AppLog.error(t, "Ex")
        }

        companion object {
            val instance = ErrorLogger()
        }
    }
}
