package sk.velvilia.spkomunikator

/**
 * Labels for display; UNKNOWN has no key and covers any other connection.
 */
class ConnectionTypeValuesConstants {
    companion object {
        const val WIFI = "Wi-Fi"
        const val HOTSPOT = "Wi-Fi Hotspot"
        const val TETHERING = "Bluetooth / USB Tethering"
        const val UNKNOWN = "Neznáme pripojenie"
    }
}
