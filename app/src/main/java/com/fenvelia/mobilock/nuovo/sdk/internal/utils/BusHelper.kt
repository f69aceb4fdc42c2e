package com.fenvelia.mobilock.nuovo.sdk.internal.utils

import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal

object BusHelper {
    /**
     * Any failure to reach the bus, including the cast to NuovoInternal, reads as not registered.
     */
    fun isRegistered(`object`: Any?): Boolean {
        try {
            return (Nuovo.instance() as NuovoInternal).bus().isRegistered(`object`)
        } catch (e: java.lang.Exception) {
            return false
        }
    }

    fun unregisterAll() {
        try {
            (Nuovo.instance() as NuovoInternal).bus.removeAllStickyEvents()
        } catch (e: java.lang.Exception) {
        }
    }
}
