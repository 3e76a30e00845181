package sk.velvilia.spkomunikator

/**
 * Class containing the used MIME constants.
 */
class MimeTypeConstants {
    /**
     * The charset is declared so clients decode non-ASCII text as UTF-8.
     */
    companion object {
        /**
         * MIME type for plaintext.
         */
        const val MIME_PLAIN = "text/plain; charset=utf-8"
        /**
         * MIME type for JSON.
         */
        const val MIME_JSON = "application/json; charset=utf-8"
    }
}
