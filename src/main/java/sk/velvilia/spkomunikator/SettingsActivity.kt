package sk.velvilia.spkomunikator

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.preference.CheckBoxPreference
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.Preference.OnPreferenceClickListener
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

import android.annotation.TargetApi

class SettingsActivity : AppCompatActivity(), PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    private lateinit var sharedPreferenceManager: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, MenuPreferenceFragment()).commit()
        sharedPreferenceManager = PreferenceManager.getDefaultSharedPreferences(this)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onPreferenceStartFragment(
        caller: PreferenceFragmentCompat,
        pref: Preference
    ): Boolean {
        val arguments = pref.extras
        val fragment = supportFragmentManager.fragmentFactory.instantiate(
            classLoader,
            pref.fragment!!
        )
        fragment.arguments = arguments
        fragment.setTargetFragment(caller, 0)
        supportFragmentManager.beginTransaction()
            .replace(R.id.content, fragment)
            .addToBackStack(null)
            .commit()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            if (supportFragmentManager.backStackEntryCount > 0) {
                supportFragmentManager.popBackStack()
            } else {
                finish()
            }
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    class MenuPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_menu, rootKey)
            setHasOptionsMenu(true)
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class ConnectionPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_connection, rootKey)
            setHasOptionsMenu(true)
            bindPreferenceSummaryToValue(findPreference(PreferenceConstants.PORT_NUMBER)!!)
            bindPreferenceSummaryToValue(findPreference(PreferenceConstants.CONNECTION_TYPE)!!)
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                startActivity(Intent(activity, SettingsActivity::class.java))
                return true
            }
            return super.onOptionsItemSelected(item)
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class CameraPreferenceFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_camera, rootKey)
            setHasOptionsMenu(true)
        }

        override fun onResume() {
            super.onResume()
            val preferenceScreen = preferenceScreen
            preferenceScreen?.removeAll()
            val context = activity!!
            val writeExternalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (ContextCompat.checkSelfPermission(
                    context,
                    writeExternalStorage
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putBoolean(PreferenceConstants.SAVE_PHOTOS, false)
                    .putBoolean(PreferenceConstants.SAVE_VIDEOS, false)
                    .apply()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !shouldShowRequestPermissionRationale(
                        writeExternalStorage
                    )
                )
                    Toast.makeText(
                        this.context,
                        resources.getString(R.string.pref_storage_no_permission_warning_title),
                        Toast.LENGTH_LONG
                    ).show()
            }
            addPreferencesFromResource(R.xml.pref_camera)
            bindPreferenceSummaryToValue(findPreference(PreferenceConstants.SAVE_PHOTOS)!!)
            bindPreferenceSummaryToValue(findPreference(PreferenceConstants.SAVE_VIDEOS)!!)
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                startActivity(Intent(activity, SettingsActivity::class.java))
                return true
            }
            return super.onOptionsItemSelected(item)
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    class PermissionsPreferenceFragment : PreferenceFragmentCompat() {
        private val onCameraPermissionClickListener = OnPreferenceClickListener { preference ->
            val ctx = activity
            if (ctx is SettingsActivity) {
                if (ContextCompat.checkSelfPermission(
                        preference.context,
                        Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            ctx,
                            Manifest.permission.CAMERA
                        )
                    ) {
                        // Show rationale.
                        val alertDialogBuilder = AlertDialog.Builder(ctx)
                        alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_camera_dialogRationale_title))
                        alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_camera_dialogRationale_message))
                        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                            dialog.dismiss()
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.CAMERA),
                                PermissionRequestCodeConstants.PERMISSION_CAMERA
                            )
                        }
                        alertDialogBuilder.setCancelable(true)
                        alertDialogBuilder.show()
                    } else {
                        // If permission has never been asked yet, request it;
                        // otherwise, it has been denied and request is not possible anymore.
                        if (!SettingsManager.getPermissionCameraAsked(ctx)) {
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.CAMERA),
                                PermissionRequestCodeConstants.PERMISSION_CAMERA
                            )
                            SettingsManager.setPermissionCameraAsked(ctx)
                        } else {
                            val alertDialogBuilder = AlertDialog.Builder(ctx)
                            alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_camera_dialogDenied_title))
                            alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_camera_dialogDenied_message))
                            alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                                dialog.dismiss()
                            }
                            alertDialogBuilder.setCancelable(true)
                            alertDialogBuilder.show()
                        }
                    }
                } else {
                    val alertDialogBuilder = AlertDialog.Builder(ctx)
                    alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_camera_dialogGranted_title))
                    alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_camera_dialogGranted_message))
                    alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                        dialog.dismiss()
                    }
                    alertDialogBuilder.setCancelable(true)
                    alertDialogBuilder.show()
                }
            }
            true
        }
        private val onReadContactsPermissionClickListener = OnPreferenceClickListener { preference ->
            val ctx = activity
            if (ctx is SettingsActivity) {
                if (ContextCompat.checkSelfPermission(
                        preference.context,
                        Manifest.permission.READ_CONTACTS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            ctx,
                            Manifest.permission.READ_CONTACTS
                        )
                    ) {
                        // Show rationale.
                        val alertDialogBuilder = AlertDialog.Builder(ctx)
                        alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_readContacts_dialogRationale_title))
                        alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_readContacts_dialogRationale_message))
                        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                            dialog.dismiss()
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.READ_CONTACTS),
                                PermissionRequestCodeConstants.PERMISSION_READ_CONTACTS
                            )
                        }
                        alertDialogBuilder.setCancelable(true)
                        alertDialogBuilder.show()
                    } else {
                        // If permission has never been asked yet, request it;
                        // otherwise, it has been denied and request is not possible anymore.
                        if (!SettingsManager.getPermissionReadContactsAsked(ctx)) {
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.READ_CONTACTS),
                                PermissionRequestCodeConstants.PERMISSION_READ_CONTACTS
                            )
                            SettingsManager.setPermissionReadContactsAsked(ctx)
                        } else {
                            val alertDialogBuilder = AlertDialog.Builder(ctx)
                            alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_readContacts_dialogDenied_title))
                            alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_readContacts_dialogDenied_message))
                            alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                                dialog.dismiss()
                            }
                            alertDialogBuilder.setCancelable(true)
                            alertDialogBuilder.show()
                        }
                    }
                } else {
                    val alertDialogBuilder = AlertDialog.Builder(ctx)
                    alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_readContacts_dialogGranted_title))
                    alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_readContacts_dialogGranted_message))
                    alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                        dialog.dismiss()
                    }
                    alertDialogBuilder.setCancelable(true)
                    alertDialogBuilder.show()
                }
            }
            true
        }
        private val onSendSmsPermissionClickListener = OnPreferenceClickListener { preference ->
            val ctx = activity
            if (ctx is SettingsActivity) {
                if (ContextCompat.checkSelfPermission(
                        preference.context,
                        Manifest.permission.SEND_SMS
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            ctx,
                            Manifest.permission.SEND_SMS
                        )
                    ) {
                        // Show rationale.
                        val alertDialogBuilder = AlertDialog.Builder(ctx)
                        alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_sendSms_dialogRationale_title))
                        alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_sendSms_dialogRationale_message))
                        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                            dialog.dismiss()
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.SEND_SMS),
                                PermissionRequestCodeConstants.PERMISSION_SEND_SMS
                            )
                        }
                        alertDialogBuilder.setCancelable(true)
                        alertDialogBuilder.show()
                    } else {
                        // If permission has never been asked yet, request it;
                        // otherwise, it has been denied and request is not possible anymore.
                        if (!SettingsManager.getPermissionSendSmsAsked(ctx)) {
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.SEND_SMS),
                                PermissionRequestCodeConstants.PERMISSION_SEND_SMS
                            )
                            SettingsManager.setPermissionSendSmsAsked(ctx)
                        } else {
                            val alertDialogBuilder = AlertDialog.Builder(ctx)
                            alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_sendSms_dialogDenied_title))
                            alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_sendSms_dialogDenied_message))
                            alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                                dialog.dismiss()
                            }
                            alertDialogBuilder.setCancelable(true)
                            alertDialogBuilder.show()
                        }
                    }
                } else {
                    val alertDialogBuilder = AlertDialog.Builder(ctx)
                    alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_sendSms_dialogGranted_title))
                    alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_sendSms_dialogGranted_message))
                    alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                        dialog.dismiss()
                    }
                    alertDialogBuilder.setCancelable(true)
                    alertDialogBuilder.show()
                }
            }
            true
        }
        private val onWriteExternalStoragePermissionClickListener =
            OnPreferenceClickListener { preference ->
                val ctx = activity
                if (ctx is SettingsActivity) {
                    if (ContextCompat.checkSelfPermission(
                            preference.context,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(
                                ctx,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        ) {
                            // Show rationale.
                            val alertDialogBuilder = AlertDialog.Builder(ctx)
                            alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_writeExternalStorage_dialogRationale_title))
                            alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_writeExternalStorage_dialogRationale_message))
                            alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                                dialog.dismiss()
                                ActivityCompat.requestPermissions(
                                    ctx,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    PermissionRequestCodeConstants.PERMISSION_WRITE_EXTERNAL_STORAGE
                                )
                            }
                            alertDialogBuilder.setCancelable(true)
                            alertDialogBuilder.show()
                        } else {
                            // If permission has never been asked yet, request it;
                            // otherwise, it has been denied and request is not possible anymore.
                            if (!SettingsManager.getPermissionWriteExternalStorageAsked(ctx)) {
                                ActivityCompat.requestPermissions(
                                    ctx,
                                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                    PermissionRequestCodeConstants.PERMISSION_WRITE_EXTERNAL_STORAGE
                                )
                                SettingsManager.setPermissionWriteExternalStorageAsked(ctx)
                            } else {
                                val alertDialogBuilder = AlertDialog.Builder(ctx)
                                alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_writeExternalStorage_dialogDenied_title))
                                alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_writeExternalStorage_dialogDenied_message))
                                alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                                    dialog.dismiss()
                                }
                                alertDialogBuilder.setCancelable(true)
                                alertDialogBuilder.show()
                            }
                        }
                    } else {
                        val alertDialogBuilder = AlertDialog.Builder(ctx)
                        alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_writeExternalStorage_dialogGranted_title))
                        alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_writeExternalStorage_dialogGranted_message))
                        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                            dialog.dismiss()
                        }
                        alertDialogBuilder.setCancelable(true)
                        alertDialogBuilder.show()
                    }
                }
                true
            }
        private val onRecordAudioPermissionClickListener = OnPreferenceClickListener { preference ->
            val ctx = activity
            if (ctx is SettingsActivity) {
                if (ContextCompat.checkSelfPermission(
                        preference.context,
                        Manifest.permission.RECORD_AUDIO
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                            ctx,
                            Manifest.permission.RECORD_AUDIO
                        )
                    ) {
                        // Show rationale.
                        val alertDialogBuilder = AlertDialog.Builder(ctx)
                        alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_recordAudio_dialogRationale_title))
                        alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_recordAudio_dialogRationale_message))
                        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                            dialog.dismiss()
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.RECORD_AUDIO),
                                PermissionRequestCodeConstants.PERMISSION_RECORD_AUDIO
                            )
                        }
                        alertDialogBuilder.setCancelable(true)
                        alertDialogBuilder.show()
                    } else {
                        // If permission has never been asked yet, request it;
                        // otherwise, it has been denied and request is not possible anymore.
                        if (!SettingsManager.getPermissionRecordAudioAsked(ctx)) {
                            ActivityCompat.requestPermissions(
                                ctx,
                                arrayOf(Manifest.permission.RECORD_AUDIO),
                                PermissionRequestCodeConstants.PERMISSION_RECORD_AUDIO
                            )
                            SettingsManager.setPermissionRecordAudioAsked(ctx)
                        } else {
                            val alertDialogBuilder = AlertDialog.Builder(ctx)
                            alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_recordAudio_dialogDenied_title))
                            alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_recordAudio_dialogDenied_message))
                            alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                                dialog.dismiss()
                            }
                            alertDialogBuilder.setCancelable(true)
                            alertDialogBuilder.show()
                        }
                    }
                } else {
                    val alertDialogBuilder = AlertDialog.Builder(ctx)
                    alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_permissions_recordAudio_dialogGranted_title))
                    alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_permissions_recordAudio_dialogGranted_message))
                    alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                        dialog.dismiss()
                    }
                    alertDialogBuilder.setCancelable(true)
                    alertDialogBuilder.show()
                }
            }
            true
        }

        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.pref_permissions, rootKey)

            // The camera permission
            val cameraPermissionPref = findPreference<Preference>(PreferenceConstants.PERMISSION_CAMERA)
            cameraPermissionPref!!.onPreferenceClickListener = onCameraPermissionClickListener

            // Read contacts
            val readContactsPermissionPref =
                findPreference<Preference>(PreferenceConstants.PERMISSION_READ_CONTACTS)
            readContactsPermissionPref!!.onPreferenceClickListener =
                onReadContactsPermissionClickListener

            // Send SMS
            val sendSmsPermissionPref =
                findPreference<Preference>(PreferenceConstants.PERMISSION_SEND_SMS)
            sendSmsPermissionPref!!.onPreferenceClickListener = onSendSmsPermissionClickListener

            // Write external storage
            val writeExternalStoragePermissionPref =
                findPreference<Preference>(PreferenceConstants.PERMISSION_WRITE_EXTERNAL_STORAGE)
            writeExternalStoragePermissionPref!!.onPreferenceClickListener =
                onWriteExternalStoragePermissionClickListener

            // Record audio
            val recordAudioPermissionPref =
                findPreference<Preference>(PreferenceConstants.PERMISSION_RECORD_AUDIO)
            recordAudioPermissionPref!!.onPreferenceClickListener =
                onRecordAudioPermissionClickListener
            setHasOptionsMenu(true)
        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            val id = item.itemId
            if (id == android.R.id.home) {
                startActivity(Intent(activity, SettingsActivity::class.java))
                return true
            }
            return super.onOptionsItemSelected(item)
        }
    }

    companion object {
        private fun isXLargeTablet(context: Context): Boolean {
            return context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_XLARGE
        }

        private val sBindPreferenceSummaryToValueListener =
            Preference.OnPreferenceChangeListener { preference, value ->
                var stringValue = value.toString()
                if (preference is ListPreference) {
                    val index = preference.findIndexOfValue(stringValue)
                    preference.setSummary(if (index >= 0) preference.entries[index] else null)
                    return@OnPreferenceChangeListener true
                } else if (preference is CheckBoxPreference) {
                    if ((preference.getKey() == PreferenceConstants.SAVE_PHOTOS
                                ||
                                preference.getKey() == PreferenceConstants.SAVE_VIDEOS)
                    ) {
                        if (value == true) {
                            if (ContextCompat.checkSelfPermission(
                                    preference.context,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                if (preference.context is SettingsActivity) {
                                    val ctx = preference.context as SettingsActivity
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(
                                            ctx,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                        )
                                    ) {
                                        val alertDialogBuilder = AlertDialog.Builder(ctx)
                                        alertDialogBuilder.setTitle(ctx.resources.getString(R.string.pref_storage_dialogRationale_title))
                                        alertDialogBuilder.setMessage(ctx.resources.getString(R.string.pref_storage_dialogRationale_message))
                                        alertDialogBuilder.setPositiveButton(android.R.string.ok) { dialog, id ->
                                            dialog.dismiss()
                                            ActivityCompat.requestPermissions(
                                                ctx, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                                PermissionRequestCodeConstants.PERMISSION_WRITE_EXTERNAL_STORAGE
                                            )
                                        }
                                        alertDialogBuilder.setCancelable(true)
                                        alertDialogBuilder.show()
                                    } else {
                                        ActivityCompat.requestPermissions(
                                            ctx, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                                            PermissionRequestCodeConstants.PERMISSION_WRITE_EXTERNAL_STORAGE
                                        )
                                    }
                                }
                            }
                            stringValue = value.toString()
                        } else stringValue = value.toString()
                    } else stringValue = value.toString()
                } else if (preference is EditTextPreference) {
                    if (preference.getKey() == PreferenceConstants.PORT_NUMBER) {
                        val v = stringValue.toIntOrNull()
                        // Reserved or out-of-range ports are shown as the default port
                        stringValue =
                            if (v == null || v < 1024
                                || v in 65536..Integer.MAX_VALUE
                            ) "8080" else stringValue
                    } else return@OnPreferenceChangeListener true
                } else stringValue = value.toString()
                preference.setSummary(stringValue)
                true
            }

        private fun bindPreferenceSummaryToValue(preference: Preference) {
            preference.onPreferenceChangeListener = sBindPreferenceSummaryToValueListener
            if (preference is CheckBoxPreference) {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager
                        .getDefaultSharedPreferences(preference.context)
                        .getBoolean(preference.key, false)
                )
            } else {
                sBindPreferenceSummaryToValueListener.onPreferenceChange(
                    preference,
                    PreferenceManager
                        .getDefaultSharedPreferences(preference.context)
                        .getString(preference.key, "")
                )
            }
        }
    }
}
