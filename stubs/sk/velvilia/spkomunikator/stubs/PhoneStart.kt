package sk.velvilia.spkomunikator.stubs

import android.widget.TextView
import androidx.preference.PreferenceManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import sk.velvilia.spkomunikator.PreferenceConstants
import sk.velvilia.spkomunikator.R
import sk.velvilia.spkomunikator.RouteConstants

/**
 * Starts the app under Robolectric the way a phone would and keeps it serving (README, "Start"):
 * the phone is on Wi-Fi at spk.address (default 127.0.0.1), the user opens the app, allows its
 * permissions and presses the server button; the phone then runs for spk.seconds (default one
 * hour) or until Ctrl-C. spk.port, when given, is stored as the port setting first.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhoneStart {

    @Test
    fun serve() {
        val phone = Phone()
        phone.wifi(System.getProperty("spk.address", "127.0.0.1"))
        phone.grantPermissions()
        System.getProperty("spk.port")?.let {
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString(PreferenceConstants.PORT_NUMBER, it).commit()
        }
        val activity = phone.launch()
        phone.pressServerButton()
        println("SP Komunikátor: " + activity.findViewById<TextView>(R.id.activity_mainMenu_textView_ipAddress_title).text)
        println("Routes: /" + listOf(RouteConstants.ROUTE_TEST, RouteConstants.ROUTE_SCAN, RouteConstants.ROUTE_PHOTO,
                RouteConstants.ROUTE_VIDEO, RouteConstants.ROUTE_SIGNATURE, RouteConstants.ROUTE_SPEECH,
                RouteConstants.ROUTE_CONTACTS, RouteConstants.ROUTE_SMS).joinToString(", /"))
        val end = System.currentTimeMillis() + 1000L * Integer.getInteger("spk.seconds", 3600)
        while (System.currentTimeMillis() < end) {
            phone.step()
            Thread.sleep(5)
        }
    }
}
