package sk.velvilia.spkomunikator

import android.Manifest
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun screen() = activity.supportFragmentManager.findFragmentById(R.id.content) as PreferenceFragmentCompat

    /** Opens the menu's entry at the index (Connection, Camera, Permissions). */
    private fun open(index: Int): PreferenceFragmentCompat {
        screen().preferenceScreen.getPreference(index).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        return screen()
    }

    private fun latestDialogTitle() = (ShadowDialog.getLatestDialog() as AlertDialog)
            .findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()

    @Test
    fun menuOpensEachScreenAndUpReturnsToIt() {
        val screens = listOf(SettingsActivity.ConnectionPreferenceFragment::class.java,
                SettingsActivity.CameraPreferenceFragment::class.java, SettingsActivity.PermissionsPreferenceFragment::class.java)
        for ((index, screen) in screens.withIndex()) {
            assertEquals(screen, open(index).javaClass)
            activity.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(SettingsActivity.MenuPreferenceFragment::class.java, screen().javaClass)
        }
    }

    @Test
    fun portKeepsAllowedNumbersAndConnectionTypeShowsItsLabel() {
        val connection = open(0)
        val port = connection.findPreference<PortNumberPreference>(PreferenceConstants.PORT_NUMBER)!!
        assertEquals("8080", port.summary)
        for ((typed, kept) in listOf("1024" to "1024", "70000" to "8080", "abc" to "8080", "1023" to "8080", "65535" to "65535")) {
            if (port.callChangeListener(typed)) port.text = typed
            assertEquals(typed, kept, SettingsManager.getPortNumber(app))
            assertEquals(typed, kept, port.summary)
        }

        val type = connection.findPreference<ListPreference>(PreferenceConstants.CONNECTION_TYPE)!!
        assertEquals(ConnectionTypeValuesConstants.WIFI, type.summary)
        if (type.callChangeListener(ConnectionTypeKeysConstants.HOTSPOT)) type.value = ConnectionTypeKeysConstants.HOTSPOT
        assertEquals(ConnectionTypeValuesConstants.HOTSPOT, type.summary)
        assertEquals(ConnectionTypeValuesConstants.HOTSPOT, SettingsManager.getConnectionTypeValue(app))
    }

    @Test
    fun savingPhotosNeedsTheStoragePermission() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        open(1).findPreference<CheckBoxPreference>(PreferenceConstants.SAVE_PHOTOS)!!.performClick()
        assertTrue(SettingsManager.getSavePhotos(app))

        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        screen().onPause()
        screen().onResume()
        assertFalse(SettingsManager.getSavePhotos(app))
    }

    @Test
    fun permissionEntryRequestsThenExplainsDenialOrGrant() {
        val camera = open(2).findPreference<Preference>(PreferenceConstants.PERMISSION_CAMERA)!!

        camera.performClick()
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(activity).lastRequestedPermission.requestedPermissions)
        camera.performClick()
        assertEquals(app.getString(R.string.pref_permissions_camera_dialogDenied_title), latestDialogTitle())

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        camera.performClick()
        assertEquals(app.getString(R.string.pref_permissions_camera_dialogRationale_title), latestDialogTitle())

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        camera.performClick()
        assertEquals(app.getString(R.string.pref_permissions_camera_dialogGranted_title), latestDialogTitle())
    }
}
