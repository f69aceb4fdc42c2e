package com.fenvelia.mobilock.nuovo.sdk.internal.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.ConnectivityChangedEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog

/**
 * Handles the state of the network connection.
 * The last known state is kept and updated from the outcome of API requests.
 */
object ConnectionManager {

    enum class ConnectivityState {
        CONNECTED, DISCONNECTED, CAPTIVE_PORTAL_CHECK
    }

    /**
     * Starts as CONNECTED, so the first failed request always switches to DISCONNECTED and posts
     * an event. CAPTIVE_PORTAL_CHECK is never assigned in this class.
     */
    private var currentState = ConnectivityState.CONNECTED

    private val connectivityManager =
        Nuovo.instance().context().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /**
     * Set by the home web app: loaded once, then reloaded on each later load.
     */
    var isWebAppLoaded = false
    var isWebAppReloaded = false

    fun onAPIRequestFailed(checkIfConnectedBySelf : Boolean) {
        // The flag forces the switch and the event even when already disconnected, so each forced
        // failure posts another event.
        if(currentState == ConnectivityState.CONNECTED || checkIfConnectedBySelf) {

            AppLog.debug(" ConnectivityState - onAPIRequestFailed and conn.state was connected. Rechecking!")

            currentState = ConnectivityState.DISCONNECTED
            postConnectivityChanged()
        }
    }

    /**
     * Called when an API request succeeds.
     * Marks the state as connected and posts a connectivity event.
     */
    fun onAPIRequestSucceeded(checkIfDisconnectedFirst : Boolean) {
        // Same rule as onAPIRequestFailed: a forced call posts an event even when the state is
        // already CONNECTED.
        if(currentState == ConnectivityState.DISCONNECTED || checkIfDisconnectedFirst) {

            AppLog.debug(" ConnectivityState - onAPIRequestSucceeded and conn.state was disconnected. Rechecking!")

            currentState = ConnectivityState.CONNECTED
            postConnectivityChanged()
        }
    }

    /**
     * Retrieves the current connection state.
     * @returns The current connection state.
     */
    fun getCurrentConnectedState(): ConnectivityState? = currentState

    fun isConnectedOverVPN(): Boolean {
        try {
            if (ApiLevel.isAtLeastMarshmallow()) {

                // Checked only on Marshmallow and later. With no active network the capabilities
                // are null, the !! throws, and the catch returns false.
                val activeNetwork: Network? = connectivityManager.activeNetwork
                val networkCapabilities: NetworkCapabilities? =
                    connectivityManager.getNetworkCapabilities(activeNetwork)
                return networkCapabilities!!.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
            }
            return false
        } catch (e: Exception) {
        }
        return false
    }

    fun isNotOnline(): Boolean = !isOnline()

    /**
     * Checks if the device is currently online.
     * @returns `true` if online, otherwise `false`.
     */
    fun isOnline(): Boolean {
        // A network that is only connecting also counts as online here. This check is independent
        // of currentState, which only API results update.
        val network = connectivityManager.activeNetworkInfo
        return (network != null) && network.isConnectedOrConnecting
    }

    /**
     * Posts a connectivity change event on the bus.
     */
    fun postConnectivityChanged() {
        (Nuovo.instance() as NuovoInternal).bus().post(ConnectivityChangedEvent())
    }

    fun onAPIRequestFailedForced() {
        onAPIRequestFailed(true)
    }

    fun onAPIRequestSucceededForced() {
        onAPIRequestSucceeded(true)
    }
}
