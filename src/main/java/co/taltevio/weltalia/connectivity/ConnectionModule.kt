/*
 * Reports network changes to the active session. Building the module registers a
 * ConnectionReceiver straight away. Each throttled change then fires a networkChanged event
 * carrying the current network type and identifier. If no session controller is active, the event
 * is dropped.
 */
package co.taltevio.weltalia.connectivity

import android.content.Context
import android.net.ConnectivityManager

import com.weltalia.rhino.SessionController

class ConnectionModule(private val context: Context) {

    private val receiver: ConnectionReceiver = ConnectionReceiver {
        val params = mapOf("type" to getNetworkType(), "identifier" to getWifiName())
        SessionController.activeController?.triggerEvent("networkChanged", params)
    }

    private val connectivityManager by lazy {
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    init {
        receiver.register(context)
    }

    private fun getNetworkType(): String =
            when (connectivityManager.activeNetworkInfo?.type) {
                ConnectivityManager.TYPE_WIFI -> "wifi"
                ConnectivityManager.TYPE_MOBILE -> "mobile"
                else -> "unavailable"
            }

    private fun getWifiName(): String =
            connectivityManager.activeNetworkInfo?.extraInfo?.removeSurrounding("\"") ?: ""
}
