/*
 * Keeps the device's Pushy push token registered with the backend. updateToken and clearAndUpdate
 * build Rx chains that run on the io scheduler, starting from a newly created Pushy registrar and
 * passing this manager into mapper functions. syncPushToken is the step that uploads a token
 * together with the collected device metrics. The TOKEN_SYNCED preference, read by isTokenSynced
 * and written by setTokenSynced, records whether an upload succeeded. The context is held weakly,
 * so it can be null when it is read.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push

import android.content.Context
import androidx.work.WorkManager
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceInfoRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceMetrics
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar.RegistrarType
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.PushRegistrationWork
import java.lang.ref.WeakReference
import java.net.HttpURLConnection
import me.pushy.sdk.Pushy
import retrofit2.Response
import rx.Observable
import rx.schedulers.Schedulers

class PushRegistrationManager(context: Context?) {
    /**
     * Held weakly so that the manager does not keep the context alive; get() may return null.
     */
    val contextWeakReference: WeakReference<Context?> = WeakReference(context)
    fun isTokenSynced(): Boolean {
        return NuovoPreferences.getBoolean("TOKEN_SYNCED")
    }

    fun updateToken() {
        AppLog.logMessage("start Updating token")
        // The token observable is flat-mapped through TokenSubmitMapper and subscribed on the io
        // scheduler, and its results go to UpdateTokenSubscriber.
        pushTokenObservable
                .flatMap(TokenSubmitMapper(this))
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(UpdateTokenSubscriber())
    }

    fun clearAndUpdate() {
        AppLog.logMessage("start clear and Updating token")
        // Steps run in sequence: the registrar's clearToken observable, then ClearSyncedFlag,
        // TokenFetchMapper and TokenUploadMapper, each given this manager.
        getRegistrar(PushRegistrar.RegistrarType.PUSHY).clearToken(contextWeakReference.get())
                .subscribeOn(Schedulers.io())
                .map(ClearSyncedFlag(this))
                .flatMap(TokenFetchMapper(this))
                .flatMap(TokenUploadMapper(this))
                .subscribeOn(Schedulers.io())
                .subscribeOn(Schedulers.io())
                .subscribe(ClearAndUpdateSubscriber())
    }

    /**
     * Each read creates a new registrar and wraps it in a one-item observable for
     * TokenRequestMapper, so nothing is cached between reads.
     */
    val pushTokenObservable: Observable<PushRegistrar.PushToken>
        get() = with(getRegistrar(PushRegistrar.RegistrarType.PUSHY)) {
            Observable.just(this)
                    .flatMap(TokenRequestMapper(this@PushRegistrationManager))
        }

    fun setTokenSynced(synced: Boolean) {
        NuovoPreferences.putValue("TOKEN_SYNCED", synced)
    }

    /**
     * Only PUSHY is supported and each call returns a new instance; any other type throws
     * IllegalArgumentException.
     */
    private fun getRegistrar(type: RegistrarType): PushRegistrar {
        when (type) {
            RegistrarType.PUSHY -> return PushyRegistrar()
            else -> {}
        }

        throw IllegalArgumentException("Invalid Push type : $type")
    }

    /**
     * Emits the response only on a successful upload. Being unauthenticated, having no token, a
     * 401, another failing code or an exception all complete empty.
     */
    fun syncPushToken(pushToken: PushRegistrar.PushToken): Observable<Response<*>> {
        if (AuthTokenManager.isAuthenticated().not()) {
            AppLog.logMessage("Not Syncing Push Token as we are not yet authenticates")
            return Observable.empty<Response<*>>()
        }

        if (pushToken.token == null) {
            AppLog.logMessage("Not Syncing Push Token as there is none")
            return Observable.empty<Response<*>>()
        }

        val context = contextWeakReference.get()
        AppLog.logFormatted("PushRegManager:: syncPushToken called")
        val deviceInfo = DeviceMetrics.collect(context)
        // The battery-optimisation prompt is shown before the upload, even if the upload later
        // fails; it is skipped when the context is null.
        if (context != null && !DeviceUtils.isIgnoringBatteryOptimization(context, context.packageName)) DeviceUtils.askBatteryOptimizationPermission(context)
        when(pushToken.type) {
            RegistrarType.PUSHY -> {
                AppLog.logFormatted("syncPushToken for Pushy : %s", pushToken.token)
                // For Pushy the GCM id is cleared so that only the Pushy id is sent; any other
                // type puts the token in the GCM field instead.
                deviceInfo.setPushyRegId(pushToken.token)
                deviceInfo.setGcmRegId(null)
                Pushy.toggleDirectConnectivity(true, context)
                DeviceUtils.startPushyService(context)
            }
            else -> deviceInfo.setGcmRegId(pushToken.token)
        }
        val deviceInfoRequest = DeviceInfoRequest(deviceInfo)
        try {
            val request = (Nuovo.instance() as NuovoInternal).api().updateDeviceInfo(deviceInfoRequest)
            // A null request makes this throw, which the catch below turns into an empty result.
            val response = request!!.execute()
            if (response.isSuccessful) {
                AppLog.logFormatted("%s Push token synced " , pushToken.type?.name)

                AppLog.logMessage("Push Token Synced")
                // After a successful upload, the token is marked synced and any queued Pushy
                // registration work (tagged with its action) is cancelled.
                setTokenSynced(true)
                // Only Pushy tokens have a work tag, so for any other type no work is cancelled.
                val tag = when (pushToken.type) {
                    RegistrarType.PUSHY -> PushRegistrationWork.Companion.getPushyAction()
                    else -> null
                }
                tag?.let { WorkManager.getInstance().cancelAllWorkByTag(it) }
                return Observable.just(response as Response<*>?)
            } else {
                if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    AppLog.logMessage("Not setting alarm as 401 received")
                    return Observable.empty<Response<*>>()
                }
            }

        } catch (e: Exception) {
            AppLog.logError(e, "syncPushToken failed")
        }

        // Reached by failing codes other than 401 and by caught exceptions; the synced flag is
        // left unchanged.
        return Observable.empty<Response<*>>()
    }
}
