/*
 * Reports the device's connectivity through the system ConnectivityManager and TelephonyManager as
 * a connected flag, a transport label and the carrier name.
 */
package com.pelvalia.atlastracking.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.telephony.TelephonyManager

/**
 * Connectivity of the device: whether it is online, over which transport, and the carrier.
 */
class NetworkUtils(private val context: Context) {
    private val connectivityManager get() = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    fun isConnected(): Boolean = connectivityManager.activeNetworkInfo?.isConnected == true

    fun getConnectionStatus(): String {
        val capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
        // The offline check comes first, so a disconnected network reports "offline" whatever its
        // transports; a network with both Wi-Fi and cellular reports "wifi", and a connected one
        // with neither, or with no capabilities, reports "unknown".
        return when {
            !isConnected() -> "offline"
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true -> "wifi"
            capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true -> "mobile"
            else -> "unknown"
        }
    }

    fun getCarrierName(): String? =
        (context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.networkOperatorName
}
