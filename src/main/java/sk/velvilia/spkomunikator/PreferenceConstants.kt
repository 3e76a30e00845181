package sk.velvilia.spkomunikator

/**
 * Class containing the used preference constants.
 */
class PreferenceConstants {
    /**
     * Keys are full package-qualified strings, and renaming one orphans values already stored
     * under the old key. The PERMISSION_ keys hold whether to ask for that permission, as the
     * ASK_PERMISSION part of each value shows.
     */
    companion object {
        /**
         * Preference name for taking photos.
         */
        const val PERMISSION_CAMERA = "sk.velvilia.spkomunikator.preference.ASK_PERMISSION_CAMERA"
        /**
         * Preference name for reading contacts.
         */
        const val PERMISSION_READ_CONTACTS = "sk.velvilia.spkomunikator.preference.ASK_PERMISSION_READ_CONTACTS"
        /**
         * Preference name for sending sms messages.
         */
        const val PERMISSION_SEND_SMS = "sk.velvilia.spkomunikator.preference.ASK_PERMISSION_SEND_SMS"
        /**
         * Preference name for writing to external storage.
         */
        const val PERMISSION_WRITE_EXTERNAL_STORAGE = "sk.velvilia.spkomunikator.preference.ASK_PERMISSION_WRITE_EXTERNAL_STORAGE"
        /**
         * Preference name for recording a video.
         */
        const val PERMISSION_RECORD_AUDIO = "sk.velvilia.spkomunikator.preference.ASK_PERMISSION_RECORD_AUDIO"
        /**
         * Preference name for saving photos.
         */
        const val SAVE_PHOTOS = "sk.velvilia.spkomunikator.preference.SAVE_PHOTOS"
        /**
         * Preference name for saving videos.
         */
        const val SAVE_VIDEOS = "sk.velvilia.spkomunikator.preference.SAVE_VIDEOS"
        /**
         * Preference name for server running state.
         */
        const val SERVER_STATE = "sk.velvilia.spkomunikator.preference.SERVER_STATE"
        /**
         * Preference name for server port number.
         */
        const val PORT_NUMBER = "sk.velvilia.spkomunikator.preference.PORT_NUMBER"
        /**
         * Preference name for last known IP address at which the server operated.
         */
        const val LAST_IP_ADDRESS = "sk.velvilia.spkomunikator.preference.LAST_IP_ADDRESS"
        /**
         * Preference name for connection type (WiFi/Hotspot/Tethering).
         */
        const val CONNECTION_TYPE = "sk.velvilia.spkomunikator.preference.CONNECTION_TYPE"
        /**
         * Preference name for the "Open Settings" dialog.
         */
        const val STORAGE_OPEN_SETTINGS = "sk.velvilia.spkomunikator.preference.STORAGE_OPEN_SETTINGS"
    }
}
