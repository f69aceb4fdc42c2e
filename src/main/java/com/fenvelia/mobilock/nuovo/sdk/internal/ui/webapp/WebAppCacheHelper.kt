package com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp

import android.content.Context
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import i.a.d1.b.i0
import i.a.d1.b.r0
import i.a.d1.f.g_2
import java.util.concurrent.Callable

enum class WebAppCacheHelper : IWebAppHandler {
    INSTANCE;

    private var webAppEngine: WebAppEngine? = null
    /**
     * Captured once when the enum instance is first created, and reused by every page load.
     */
    var mContext: Context = Nuovo.instance().context()

    fun loadPageInBackgroundForStoreCache() {
        r0.a(object : Callable<Void?> {
            override fun call(): Void? {
                try {
                    // Any failure while reading the settings, including a null database hitting
                    // the !!, is swallowed, so nothing is loaded.
                    var settings = (Nuovo.instance() as NuovoInternal).database()!!.settingsDao().observeSettings().blockingGet()
                    // The page is preloaded only while the device is locked. Missing settings load
                    // nothing.
                    if (settings != null && settings.isLocked) {
                        loadWebView(settings)
                    }
                } catch (ignore: Exception) {
                    // no-op
                }
                return null
            }
        })
            .b(i.a.d1.m.b.b())
            .j()
            .p()
    }

    internal fun loadPageForStoreCache(settings : SyncSettings?) {
        i0
            .a(object : Callable<Any?> {
                override fun call(): Any? {
                    // Yields the settings on success and Unit if loading throws.
                    return try {
                        loadWebView(settings)
                        settings
                    } catch (ignore: Exception) {
                        Unit
                    }
                }
            })
            .b(io.reactivex.rxjava3.android.d.b.b())
            .e(ErrorLogger.instance)
            .K()
    }

    private fun loadWebView(settings: SyncSettings?) {
        try {
            settings?.let {
                // One engine is created lazily and reused across loads. Its context is re-set on
                // every call.
                if (webAppEngine == null) {
                    webAppEngine = WebAppEngine(mContext)
                }
                webAppEngine!!.setContext(mContext)
                // This object is the handler, and all of its callbacks ignore the events.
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

    private class ErrorLogger<T> : g_2<Throwable> {
        override fun accept(t: Throwable) {
            AppLog.Logger.error(t, "Ex")
        }

        companion object {
            val instance = ErrorLogger<Throwable>()
        }
    }
}
