/*
 * Stores the system ConnectivityManager on configure and sorts the active network into a
 * ConnectionType; configure must run first, or the lateinit field throws.
 */
package co.taltevio.weltalia.configurables

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import co.taltevio.weltalia.enums.ConnectionType

object NetworkConnectedConfigurable: Configurable {
    lateinit var connectivityManager: ConnectivityManager

    override fun configure(context: Context) {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    fun getNetworkConnectionType(): ConnectionType {
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // Connected Wi-Fi, WiMAX and Ethernet all count as WIFI; any other connected type becomes
        // MOBILE_DATA, and no network or a disconnected one gives NO_CONNECTION.
        return if (activeNetwork != null) {
            if (activeNetwork.isConnected &&
                (activeNetwork.type == ConnectivityManager.TYPE_WIFI
                        || activeNetwork.type == ConnectivityManager.TYPE_WIMAX
                        || activeNetwork.type == ConnectivityManager.TYPE_ETHERNET)) {
                ConnectionType.WIFI
            } else if (activeNetwork.isConnected) {
                ConnectionType.MOBILE_DATA
            } else {
                ConnectionType.NO_CONNECTION
            }
        } else {
            ConnectionType.NO_CONNECTION
        }
    }
}
