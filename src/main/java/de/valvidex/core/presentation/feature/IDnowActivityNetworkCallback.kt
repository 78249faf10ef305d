/*
 * On network availability, reconnects the activity's websocket client unless a forced disconnect
 * is flagged; on availability or loss, notifies the activity's network-change listener on the UI
 * thread.
 */
package de.valvidex.core.presentation.feature

import android.net.ConnectivityManager
import android.net.Network

import java.util.Objects

class IDnowActivityNetworkCallback(private val activity: IDnowActivity) :
    ConnectivityManager.NetworkCallback() {
    override fun onAvailable(network: Network) {
        if (activity.webSocketClient != null && !activity.webSocketClient
                .isForceDisconnectWebsocket
        ) {
            activity.webSocketClient.connect()
        }
        // The listener is posted to the UI thread because network callbacks may run on another
        // thread.
        activity.runOnUiThread {
            if (Objects.nonNull(activity.onNetworkChangedCallback)) {
                activity.onNetworkChangedCallback?.onNetworkAvailable()
            }
        }
    }

    override fun onLost(network: Network) {
        activity.runOnUiThread {
            if (Objects.nonNull(activity.onNetworkChangedCallback)) {
                activity.onNetworkChangedCallback?.onNetworkLost()
            }
        }
    }
}
