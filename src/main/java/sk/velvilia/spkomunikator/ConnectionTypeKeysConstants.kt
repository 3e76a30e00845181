package sk.velvilia.spkomunikator

/**
 * Internal keys; the labels shown for them sit under the same names in
 * ConnectionTypeValuesConstants.
 */
class ConnectionTypeKeysConstants {
    companion object {
        const val WIFI = "WIFI"
        const val HOTSPOT = "HOTSPOT"
        const val TETHERING = "TETHERING"
    }
}
