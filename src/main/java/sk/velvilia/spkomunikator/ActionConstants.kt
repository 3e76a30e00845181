package sk.velvilia.spkomunikator

/**
 * Intent action names. Each GET or TAKE request has a RETURN action that carries its result back,
 * while the HTTP server actions come without one. Senders and receivers match these strings
 * exactly, so changing one breaks every party still using the old value.
 */
class ActionConstants {
    companion object {
        const val ACTION_SCAN_BARCODE = "sk.velvilia.spkomunikator.intent.action.SCAN_BARCODE"
        const val ACTION_RETURN_BARCODE = "sk.velvilia.spkomunikator.intent.action.RETURN_BARCODE"

        const val ACTION_GET_SIGNATURE = "sk.velvilia.spkomunikator.intent.action.GET_SIGNATURE"
        const val ACTION_RETURN_SIGNATURE = "sk.velvilia.spkomunikator.intent.action.RETURN_SIGNATURE"

        const val ACTION_GET_SPEECH = "sk.velvilia.spkomunikator.intent.action.GET_SPEECH"
        const val ACTION_RETURN_SPEECH = "sk.velvilia.spkomunikator.intent.action.RETURN_SPEECH"

        const val ACTION_TAKE_PICTURE = "sk.velvilia.spkomunikator.intent.action.TAKE_PICTURE"
        const val ACTION_RETURN_PICTURE = "sk.velvilia.spkomunikator.intent.action.RETURN_PICTURE"

        const val ACTION_TAKE_VIDEO = "sk.velvilia.spkomunikator.intent.action.TAKE_VIDEO"
        const val ACTION_RETURN_VIDEO = "sk.velvilia.spkomunikator.intent.action.RETURN_VIDEO"

        const val ACTION_GET_CONTACTS = "sk.velvilia.spkomunikator.intent.action.GET_CONTACTS"
        const val ACTION_RETURN_CONTACTS = "sk.velvilia.spkomunikator.intent.action.RETURN_CONTACTS"

        /**
         * Start and stop only; no result action goes with them.
         */
        const val ACTION_HTTP_SERVER_START = "sk.velvilia.spkomunikator.intent.action.HTTP_SERVER_START"
        const val ACTION_HTTP_SERVER_STOP = "sk.velvilia.spkomunikator.intent.action.HTTP_SERVER_STOP"
    }
}
