package sk.velvilia.spkomunikator

/**
 * Class containing the used IP address constants.
 */
class IpAddressConstants {
    /**
     * Compile-time constants, so they can be used in when branches and string templates without an
     * instance.
     */
    companion object {
        /**
         * IP address that is used when no network connection is present.
         */
        const val DEFAULT = "0.0.0.0"
        /**
         * IP address that is used when Android device is acting as WiFi Hotspot.
         */
        const val HOTSPOT = "192.168.43.1"
        /**
         * IP address that is used when Android device is acting as USB tethering source.
         */
        const val TETHERING = "192.168.42.129"
    }
}
