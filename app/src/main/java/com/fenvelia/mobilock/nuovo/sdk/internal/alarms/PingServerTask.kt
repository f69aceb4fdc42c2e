/*
 * Sends one ping request as the map step of NuovoPingAlarm's Rx chain, and ends either by
 * returning normally or by throwing for the chain's retry step. The request carries the
 * default-launcher state and, when it can be read, the rooted state. ComplianceManager is told
 * when the blocking call starts and ends. On success the time is stored in "last_ping_to_server",
 * which NuovoPingAlarm reads to decide whether a later run must ping. A 401 calls cancelPing, and
 * failures that count raise the alarm's failureCount before throwing.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.alarms

import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.models.NuovoPingRequest
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DefaultLauncherHelper
import io.reactivex.functions.Function
import java.net.HttpURLConnection

internal class PingServerTask(private val alarm: NuovoPingAlarm) : Function<Boolean, String> {
    override fun apply(aBoolean: Boolean): String {
        AppLog.info("NuovoPingAlarm : Sending a Ping to Server")

        ComplianceManager.onPingStart()

        val pingRequest = NuovoPingRequest(
                DefaultLauncherHelper.isDefaultLauncher())
        try {
            // If the root check throws, the error is logged and the request is sent without a
            // rooted value.
            pingRequest.setRooted(com.scottyab.rootbeer.RootBeer(Nuovo.instance().context()).isRooted())
        } catch (e: Throwable) {
            AppLog.info("NuovoPingAlarm : Exception while getting rooted status - %s", e.localizedMessage)
        }
        val call = (Nuovo.instance() as NuovoInternal).api().nuovoPing(pingRequest)

        var failed = false
        try {
            // execute() blocks the io thread. A null call throws here, and that exception is
            // caught below and counted like any other.
            val response = call!!.execute()
            ComplianceManager.onPingEnd()
            if (response.isSuccessful) {
                NuovoPreferences.putValue("last_ping_to_server",
                        System.currentTimeMillis())
            } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                // A 401 returns normally, so it is neither retried nor counted.
                NuovoPingAlarm.cancelPing()
            } else {
                // Only codes that isPingFailure accepts raise failureCount and throw, once the
                // call's own errors are handled below. Any other code returns quietly.
                failed = alarm.isPingFailure(response.code(), null)
            }
        } catch (e: Exception) {
            ComplianceManager.onPingEnd()
            // Here e is never null, so every exception thrown by the call is counted and rethrown.
            if (alarm.isPingFailure(-1, e)) {
                alarm.failureCount = alarm.failureCount + 1
                throw RuntimeException("Exception : Ping api call failed")
            }
        }
        // Throwing outside the try keeps this exception out of the catch above, which would
        // otherwise count the failure twice.
        if (failed) {
            alarm.failureCount = alarm.failureCount + 1
            throw RuntimeException("Exception : Ping api call failed")
        }

        // The empty string only serves as the chain's value; the bare subscribe() ignores it.
        return ""
    }
}
