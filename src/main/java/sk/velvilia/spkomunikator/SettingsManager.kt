/*
 * Stores and reads the app's settings in the default SharedPreferences through static companion
 * functions, so callers need only a Context. Every call fetches the default preferences again.
 * Writers go through edit() and apply(), which updates the in-memory values at once and writes to
 * disk in the background. Readers supply a fallback when a key is unset: false for the flags, the
 * IP and connection-type constants, or the port "8080". The permission flags only record that a
 * permission was requested, since their setters only ever store true.
 */
package sk.velvilia.spkomunikator

import android.content.Context
import android.preference.PreferenceManager

class SettingsManager {
    companion object {

        /**
         * Keys are taken from PreferenceConstants, so any other code that touches these
         * preferences has to use the same constants to reach the same entries.
         */
        private val KEY_LAST_IP_ADDRESS = PreferenceConstants.LAST_IP_ADDRESS
        private val KEY_SERVER_STATE = PreferenceConstants.SERVER_STATE
        private val KEY_CONNECTION_TYPE = PreferenceConstants.CONNECTION_TYPE
        private val KEY_PORT_NUMBER = PreferenceConstants.PORT_NUMBER
        private val KEY_SAVE_PHOTOS = PreferenceConstants.SAVE_PHOTOS
        private val KEY_SAVE_VIDEOS = PreferenceConstants.SAVE_VIDEOS

        /**
         * Keys for the permission flags; each one pairs with one getter and one setter below.
         */
        private val KEY_ASK_PERMISSION_CAMERA = PreferenceConstants.PERMISSION_CAMERA
        private val KEY_ASK_PERMISSION_READ_CONTACTS = PreferenceConstants.PERMISSION_READ_CONTACTS
        private val KEY_ASK_PERMISSION_SEND_SMS = PreferenceConstants.PERMISSION_SEND_SMS
        private val KEY_ASK_PERMISSION_WRITE_EXTERNAL_STORAGE = PreferenceConstants.PERMISSION_WRITE_EXTERNAL_STORAGE
        private val KEY_ASK_PERMISSION_RECORD_AUDIO = PreferenceConstants.PERMISSION_RECORD_AUDIO

        /**
         * apply() returns before the disk write finishes, but a later getServerState in the same
         * process already sees the new value.
         */
        fun setServerState(context: Context, state: Boolean) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean(KEY_SERVER_STATE, state).apply()
        }

        fun getServerState(context: Context) =
                PreferenceManager.getDefaultSharedPreferences(context)
                        .getBoolean(KEY_SERVER_STATE, false)

        fun setLastIpAddress(context: Context, state: String) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putString(KEY_LAST_IP_ADDRESS, state).apply()

        }

        /**
         * getString has a nullable return type, so the elvis repeats the same default instead of
         * handing null to callers.
         */
        fun getLastIpAddress(context: Context): String {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(KEY_LAST_IP_ADDRESS, IpAddressConstants.DEFAULT) ?: IpAddressConstants.DEFAULT
        }

        /**
         * Returns the connection type in its stored key form; getConnectionTypeValue maps that
         * same key to its value constant.
         */
        fun getConnectionTypeKey(context: Context): String {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(KEY_CONNECTION_TYPE, ConnectionTypeKeysConstants.WIFI) ?: ConnectionTypeKeysConstants.WIFI
        }

        /**
         * A stored HOTSPOT key returns ConnectionTypeValuesConstants.HOTSPOT. An unset key falls
         * back to the WIFI key and so to the WIFI value. Any other string, or null, lands on
         * UNKNOWN.
         */
        fun getConnectionTypeValue(context: Context): String {
            return when (PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(KEY_CONNECTION_TYPE, ConnectionTypeKeysConstants.WIFI)) {
                ConnectionTypeKeysConstants.WIFI -> ConnectionTypeValuesConstants.WIFI
                ConnectionTypeKeysConstants.HOTSPOT -> ConnectionTypeValuesConstants.HOTSPOT
                ConnectionTypeKeysConstants.TETHERING -> ConnectionTypeValuesConstants.TETHERING
                else -> ConnectionTypeValuesConstants.UNKNOWN
            }
        }

        /**
         * The port is kept as a string, so callers that need a number must parse it; nothing here
         * checks that the stored text is numeric.
         */
        fun getPortNumber(context: Context): String {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(KEY_PORT_NUMBER, "8080") ?: "8080"
        }

        fun getSavePhotos(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_SAVE_PHOTOS, false)
        }

        fun getSaveVideos(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_SAVE_VIDEOS, false)
        }

        /**
         * Each permission flag starts false and turns true once its setter runs, so it records
         * that the setter was called, not whether the permission was granted.
         */
        fun getPermissionCameraAsked(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_ASK_PERMISSION_CAMERA, false)
        }

        /**
         * Takes no value and always stores true; no function here clears the flag again.
         */
        fun setPermissionCameraAsked(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean(KEY_ASK_PERMISSION_CAMERA, true).apply()

        }

        fun getPermissionReadContactsAsked(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_ASK_PERMISSION_READ_CONTACTS, false)
        }

        fun setPermissionReadContactsAsked(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean(KEY_ASK_PERMISSION_READ_CONTACTS, true).apply()

        }

        fun getPermissionSendSmsAsked(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_ASK_PERMISSION_SEND_SMS, false)
        }

        fun setPermissionSendSmsAsked(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean(KEY_ASK_PERMISSION_SEND_SMS, true).apply()

        }

        fun getPermissionWriteExternalStorageAsked(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_ASK_PERMISSION_WRITE_EXTERNAL_STORAGE, false)
        }

        fun setPermissionWriteExternalStorageAsked(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean(KEY_ASK_PERMISSION_WRITE_EXTERNAL_STORAGE, true).apply()

        }

        fun getPermissionRecordAudioAsked(context: Context): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(KEY_ASK_PERMISSION_RECORD_AUDIO, false)
        }

        fun setPermissionRecordAudioAsked(context: Context) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit().putBoolean(KEY_ASK_PERMISSION_RECORD_AUDIO, true).apply()

        }
    }
}
