package com.fenvelia.mobilock.nuovo.sdk.internal.alarms

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog

/**
 * Base of the SDK's alarm receivers: each broadcast is handled by [onRunAsync] on a background
 * thread, with the broadcast kept pending (goAsync) until it returns.
 */
abstract class AbstractAlarm : BroadcastReceiver() {

    abstract fun onRunAsync(context: Context?, intent: Intent?)

    override fun onReceive(context: Context?, intent: Intent?) {
        val pendingResult = goAsync()
        Thread {
            try {
                onRunAsync(context, intent)
            } catch (e: Exception) {
                AppLog.error(e, "Exception in %s", javaClass.simpleName)
            } finally {
                pendingResult?.finish()
            }
        }.start()
    }
}
