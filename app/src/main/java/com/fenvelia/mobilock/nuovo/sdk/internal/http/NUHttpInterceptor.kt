/*
 * Adds behaviour at three hook points of the logging base interceptor. The request hook refuses to
 * run offline, adds JSON, token and device headers, and points the URL at the configured host. The
 * chain hook reports success or IOException to ConnectionManager. The response hook stores a
 * server-issued token when none is saved. The request hook reads app config with blockingGet, so
 * it blocks the calling thread.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.http

import android.text.TextUtils
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ConnectionManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class NUHttpInterceptor : NUHttpLoggingInterceptor {

    constructor() : super()

    constructor(logger: NUHttpLoggingInterceptor.Logger) : super(logger)

    companion object {
        private val networkMonitor = ConnectionManager

    }

    override fun intercept(original: Request): Request {
        original.cacheControl()
        // When ConnectionManager reports no connection, this throws before any header or database
        // work.
        if(networkMonitor.isNotOnline()){
            AppLog.e("No Internet connection")
            throw NuovoException("No internet connection")
        }

        val builder = original.newBuilder()
                .header("Accept", "application/json")
        val token = AuthTokenManager.getToken();
        AppLog.i("*********Authorization: Token to be sent")
        builder.addHeader("Authorization", "Token $token")
        val secureId = DeviceUtils.getDeviceSecureId()
        // The !! makes a missing secure id throw instead of sending the header without a value.
        builder.addHeader("X-Device-Secure-ID", secureId!!)
        builder.method(original.method(), original.body())

        //Add The Host to the URL required
        val nuovo = Nuovo.instance() as NuovoInternal
       val db = nuovo.database()!!

        val config = db.appConfigDao().config.blockingGet()

        try {
            // A null config never equals the host, so it enters this block and the !! below
            // throws. The catch then keeps the original URL.
            if (!TextUtils.equals(original.url().host(), config?.host)) {
                AppLog.i("****REPLACING THE URL****")
                val addSlash = !(config!!.baseURL().endsWith("/") || original.url().encodedPath().startsWith("/"))
                // Example: with a base ending in "/v1/" and path "/devices", addSlash is false and
                // trimEnd drops the trailing slash, giving ".../v1/devices".
                builder.url(config!!.baseURL().trimEnd('/') + (if (addSlash) "/" else "") + original.url().encodedPath())
            }
        }catch (ex : Exception){
            AppLog.i("Exception in replacing the URLs %s",ex)
        }
        return builder.build()
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        try {
            val response = super.intercept(chain)
            networkMonitor.onAPIRequestSucceededForced()
            return response
        } catch (e: IOException) {
            networkMonitor.onAPIRequestFailedForced()
            // The failure is rethrown after it is recorded, so callers still see it.
            throw e
        }

    }


    override public open fun intercept(response: Response): Response {
        val headers = response.headers()
        val jobCount = headers.values("X-Pending-Job-Count")
        if (jobCount.size > 0) {
            AppLog.e("X-Pending-Job-Count : "+jobCount[0])
            jobCount[0].toInt()
        }
        // Only an empty stored token is replaced, so once a token is saved, later Token headers
        // are ignored.
        val savedToken = AuthTokenManager.getToken()
        if(TextUtils.isEmpty(savedToken)){
            //Save the Token from the Header now if present and use
            val token = headers["Token"]
            if(!TextUtils.isEmpty(token)) {
                AppLog.i("Setting Auth Token from headers")
                AuthTokenManager.setToken(token)
            }
        }
        return response
    }


}
