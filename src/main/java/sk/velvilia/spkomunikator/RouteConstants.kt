package sk.velvilia.spkomunikator

/**
 * Class containing the used route constants.
 */
class RouteConstants {
    /**
     * Changing a value changes the route name requests must use. Each _OLD entry is an obsolete
     * alias of the route listed just before it, and ROUTE_TEST answers the "hello" route.
     */
    companion object {
        /**
         * Route name for scanning of QR/Bar-code.
         */
        const val ROUTE_SCAN = "scan"
        /**
         * Route name for scanning of QR/Bar-code (obsolete).
         */
        const val ROUTE_SCAN_OLD = "openreader" // obsolete
        /**
         * Route name for taking pictures.
         */
        const val ROUTE_PHOTO = "photo"
        /**
         * Route name for taking pictures (obsolete).
         */
        const val ROUTE_PHOTO_OLD = "opencamera" // obsolete
        /**
         * Route name for reading/manipulating contacts.
         */
        const val ROUTE_CONTACTS = "contacts"
        /**
         * Route name for capturing signatures.
         */
        const val ROUTE_SIGNATURE = "signature"
        /**
         * Route name for sending/receiving SMS messages.
         */
        const val ROUTE_SMS = "sms"
        /**
         * Route name for sending/receiving SMS messages (obsolete).
         */
        const val ROUTE_SMS_OLD = "messages" // obsolete
        /**
         * Route name for taking/recording videos.
         */
        const val ROUTE_VIDEO = "video"
        /**
         * Route name for speech input.
         */
        const val ROUTE_SPEECH = "speech"
        /**
         * Route name for test message.
         */
        const val ROUTE_TEST = "hello"
    }
}
