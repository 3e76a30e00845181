package sk.velvilia.spkomunikator

/**
 * Class containing the used request constants.
 */
class RequestConstants {
    /**
     * The codes must stay distinct so activity results can be told apart. They overlap the
     * permission codes, but those arrive in a separate callback.
     */
    companion object {
        /**
         * Request parameter code for IMAGE_CAPTURE.
         */
        const val REQUEST_IMAGE_CAPTURE = 1
        /**
         * Request parameter code for VIDEO_CAPTURE.
         */
        const val REQUEST_VIDEO_CAPTURE = 2
        /**
         * Request parameter code for SIGNATURE.
         */
        const val REQUEST_SIGNATURE = 3
        /**
         * Request parameter code for SPEECH.
         */
        const val REQUEST_SPEECH = 4
        /**
         * Request parameter code for SCAN.
         */
        const val REQUEST_SCAN = 5
    }
}
