package sk.velvilia.spkomunikator

/**
 * Class containing the used permission request constants.
 */
class PermissionRequestCodeConstants {
    /**
     * The codes must stay distinct so the permission result callback can tell the requests apart.
     */
    companion object {
        /**
         * Permission request code for CAMERA.
         */
        const val PERMISSION_CAMERA = 1
        /**
         * Permission request code for READ_CONTACTS.
         */
        const val PERMISSION_READ_CONTACTS = 2
        /**
         * Permission request code for SEND_SMS.
         */
        const val PERMISSION_SEND_SMS = 3
        /**
         * Permission request code for WRITE_EXTERNAL_STORAGE.
         */
        const val PERMISSION_WRITE_EXTERNAL_STORAGE = 4
        /**
         * Permission request code for RECORD_AUDIO.
         */
        const val PERMISSION_RECORD_AUDIO = 5
    }
}
