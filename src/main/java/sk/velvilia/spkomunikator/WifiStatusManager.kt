/*
 * Reports whether the active network uses Wi-Fi and, if so, the device's Wi-Fi IPv4 address as a
 * dotted string. getWifiIpAddress depends on isWiFiConnected and returns null when it is false or
 * when the conversion fails.
 */
package sk.velvilia.spkomunikator

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.util.Log
import java.math.BigInteger
import java.net.InetAddress
import java.nio.ByteOrder

class WifiStatusManager {
    companion object {
        fun isWiFiConnected(context: Context): Boolean {
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // API 23 and later read the active network's capabilities, while earlier releases
            // compare the legacy network type; having no active network gives false in both
            // branches.
            return if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                val network = connectivityManager.activeNetwork
                val connection = connectivityManager.getNetworkCapabilities(network)
                connection != null && connection.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            } else {
                val networkInfo = connectivityManager.activeNetworkInfo
                networkInfo?.type == ConnectivityManager.TYPE_WIFI

            }
        }

        fun getWifiIpAddress(context: Context): String? {
            if (WifiStatusManager.isWiFiConnected(context)) {
                var ipAddressString: String? = null
                try {
                    val wm =
                        context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                    val ipAddress = wm.connectionInfo.ipAddress

                    // the address int is little-endian; InetAddress expects network byte order
                    val correctIpAddress =
                        if (ByteOrder.nativeOrder() == ByteOrder.LITTLE_ENDIAN) Integer.reverseBytes(
                            ipAddress
                        ) else ipAddress

                    val ipByteArray =
                        BigInteger.valueOf(correctIpAddress.toLong()).toByteArray()

                    // Any failure is logged and leaves the result null.
                    ipAddressString = InetAddress.getByAddress(ipByteArray).hostAddress

                } catch (ex: Exception) {
                    Log.e(
                        "Exception",
                        ex.toString()
                    )
                }
                return ipAddressString
            }
            return null
        }
    }
}
