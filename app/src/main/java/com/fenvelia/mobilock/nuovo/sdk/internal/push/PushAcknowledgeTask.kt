/*
 * Sends the server an acknowledgement for one push message, carrying the current time in
 * milliseconds under received_at; it runs as a Callable, swallows any exception and always returns
 * null.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.push

import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import java.util.HashMap
import java.util.concurrent.Callable

internal class PushAcknowledgeTask(private val messageId: Long) : Callable<Void?> {
    override fun call(): Void? {
        try {
            val params: MutableMap<String, Long> = HashMap(1)
            params["received_at"] = System.currentTimeMillis()
            val request = (Nuovo.instance() as NuovoInternal).api().sendPushAcknowledge(messageId, params)
            // A null request means nothing is sent.
            request?.execute()
        } catch (e: Exception) {
            // Acknowledgement failures are ignored
        }
        return null
    }

}
