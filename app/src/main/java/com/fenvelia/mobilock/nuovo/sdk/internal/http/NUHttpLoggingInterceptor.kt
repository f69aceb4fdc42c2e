package com.fenvelia.mobilock.nuovo.sdk.internal.http

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okio.Buffer
import java.io.IOException

/**
 * OkHttp interceptor with a hook on each request before it is sent and on each response; at
 * [Level.BODY] it logs both, with their headers and bodies, through its [Logger] (the SDK's log
 * by default).
 */
open class NUHttpLoggingInterceptor(private val logger: Logger = Logger { AppLog.i(it) }) : Interceptor {

    fun interface Logger {
        fun log(message: String)
    }

    enum class Level { NONE, BODY }

    @Volatile
    private var level = Level.NONE

    fun setLevel(level: Level) {
        this.level = level
    }

    /** Runs on each request before it is sent; the request it returns is the one sent. */
    open fun intercept(request: Request): Request = request

    /** Runs on each response; the response it returns is the one handed back. */
    open fun intercept(response: Response): Response = response

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = intercept(chain.request())
        if (level == Level.BODY) {
            val body = Buffer()
            request.body()?.writeTo(body)
            logger.log("--> ${request.method()} ${request.url()}\n${request.headers()}${body.readUtf8()}")
        }
        val response = intercept(chain.proceed(request))
        if (level == Level.BODY) {
            logger.log("<-- ${response.code()} ${response.request().url()}\n${response.headers()}${response.peekBody(Long.MAX_VALUE).string()}")
        }
        return response
    }
}
