package sk.velvilia.spkomunikator

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.preference.PreferenceManager
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPowerManager
import sk.velvilia.spkomunikator.stubs.Phone

@RunWith(RobolectricTestRunner::class)
class MainMenuActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = Phone()

    private fun text(activity: MainMenuActivity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun latestDialogTitle(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        return dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString()
    }

    @Test
    fun showsConnectionAddressAndServerStateAndRefreshes() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceConstants.PORT_NUMBER, "8123").commit()
        phone.wifi("192.0.2.10")
        val activity = phone.launch()

        assertEquals("Typ pripojenia: Wi-Fi", text(activity, R.id.activity_mainMenu_textView_connectionType_title))
        assertEquals("Adresa servera: 192.0.2.10:8123", text(activity, R.id.activity_mainMenu_textView_ipAddress_title))
        assertEquals("Server je zastavený", text(activity, R.id.activity_mainMenu_textView_serverStatus))

        phone.wifi("192.0.2.11")
        activity.findViewById<View>(R.id.activity_mainMenu_button_refresh).performClick()
        assertEquals("Adresa servera: 192.0.2.11:8123", text(activity, R.id.activity_mainMenu_textView_ipAddress_title))

        phone.wifi(null)
        activity.findViewById<View>(R.id.activity_mainMenu_button_refresh).performClick()
        assertEquals(app.getString(R.string.pref_connection_server_ipAddress_summary),
                text(activity, R.id.activity_mainMenu_textView_ipAddress_title))
    }

    @Test
    fun serverButtonStartsAndStopsTheServiceOnlyWithAnAddress() {
        val port = ServerSocket(0).use { it.localPort }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceConstants.PORT_NUMBER, "$port").commit()
        phone.wifi(null)
        val activity = phone.launch()
        val notifications = app.getSystemService(NotificationManager::class.java)

        phone.pressServerButton()
        assertEquals(app.getString(R.string.activity_mainMenu_dialog_noIpAddress_title), latestDialogTitle())
        assertNull(shadowOf(app).nextStartedService)
        assertEquals("Server je zastavený", text(activity, R.id.activity_mainMenu_textView_serverStatus))

        phone.wifi("127.0.0.1")
        phone.pressServerButton()
        assertEquals(app.getString(R.string.activity_mainMenu_dialog_ipChanged_title), latestDialogTitle())
        assertEquals("Server je spustený", text(activity, R.id.activity_mainMenu_textView_serverStatus))
        assertEquals("Zastaviť server", text(activity, R.id.activity_mainMenu_button_server))
        assertEquals(1, notifications.activeNotifications.size)

        // Turned, the main menu still takes the server's requests.
        phone.turn()
        app.sendBroadcast(Intent(ActionConstants.ACTION_GET_SIGNATURE).setPackage(app.packageName))
        phone.step()
        assertEquals(SignatureActivity::class.java.name, shadowOf(phone.activity).nextStartedActivity.component!!.className)

        phone.pressServerButton()
        assertEquals("Server je zastavený", text(phone.activity, R.id.activity_mainMenu_textView_serverStatus))
        assertEquals(0, notifications.activeNotifications.size)
        // The port is free again: the server has stopped.
        ServerSocket(port).use {
            // Taken, it lets the server fail: the service stops and lets the phone sleep.
            phone.pressServerButton()
        }
        assertEquals("Server je zastavený", text(phone.activity, R.id.activity_mainMenu_textView_serverStatus))
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld)
    }

    @Test
    fun optionsMenuOpensSettingsAndAbout() {
        phone.wifi("127.0.0.1")
        val activity = phone.launch()

        val menu = activity.findViewById<Toolbar>(R.id.bottom_toolbar).menu
        activity.onOptionsItemSelected(menu.findItem(R.id.action_settings))
        assertEquals(SettingsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.onOptionsItemSelected(menu.findItem(R.id.action_info))
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("Verzia 1.0", about.findViewById<TextView>(R.id.activity_about_textView_version).text.toString())
    }
}
