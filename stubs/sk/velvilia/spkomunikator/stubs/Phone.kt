package sk.velvilia.spkomunikator.stubs

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.ContactsContract
import android.provider.MediaStore
import android.speech.RecognizerIntent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.CaptureActivity
import java.io.File
import java.net.InetAddress
import java.util.concurrent.FutureTask
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowResolveInfo
import org.robolectric.shadows.ShadowWifiInfo
import sk.velvilia.spkomunikator.HttpService
import sk.velvilia.spkomunikator.MainMenuActivity
import sk.velvilia.spkomunikator.R
import sk.velvilia.spkomunikator.SignatureActivity
import sk.velvilia.spkomunikator.SpeechToTextActivity

/**
 * Stand-in for the phone around the app under Robolectric: its Wi-Fi, Android starting and
 * stopping services, the phone's camera app, barcode scanner and speech recognizer, and the
 * user's finger on the signature pad. What they answer comes from system properties (README):
 * spk.photo, spk.video (files the camera "records"), spk.barcode, spk.barcodeFormat, spk.speech.
 * Without its input, a stand-in answers as a user who cancelled.
 */
class Phone {
    private val app = RuntimeEnvironment.getApplication()
    private var service: ServiceController<HttpService>? = null
    private lateinit var screen: ActivityController<MainMenuActivity>
    lateinit var activity: MainMenuActivity
    /** When set, the user turns the phone while the app that the main menu started is open. */
    var turnWhileAway = false

    init {
        for (action in listOf(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE)) {
            shadowOf(app.packageManager).addResolveInfoForIntent(Intent(action),
                    ShadowResolveInfo.newResolveInfo("Camera", "com.android.camera", "com.android.camera.Camera"))
        }
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        // Robolectric gives each phone new folders, while FileProvider keeps the folders it saw first.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        // On a phone the public folders (DCIM) lie in the external storage; Robolectric keeps them apart.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory("").toPath())
        // The screen is locked: a request from the server asks to dismiss the lock screen.
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        // As on a phone, removing a network callback that was never registered throws.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setStrictUnregistration(true)
    }

    /** Puts the phone on Wi-Fi with the given address, or takes it off Wi-Fi when null. */
    fun wifi(address: String?) {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setActiveNetworkInfo(address?.let {
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        })
        val info = ShadowWifiInfo.newInstance()
        if (address != null) shadowOf(info).setInetAddress(InetAddress.getByName(address))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
    }

    /** The user says yes to every permission the app asks for. */
    fun grantPermissions() {
        val permissions = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions
        shadowOf(app).grantPermissions(*permissions!!)
    }

    /** Starts the app from the launcher. */
    fun launch(): MainMenuActivity {
        screen = Robolectric.buildActivity(MainMenuActivity::class.java).setup()
        activity = screen.get()
        return activity
    }

    /** The user turns the phone: Android makes the main menu anew, keeping its saved state. */
    fun turn() {
        activity = screen.recreate().get()
    }

    /** The user presses the start/stop button of the main menu. */
    fun pressServerButton() {
        activity.findViewById<View>(R.id.activity_mainMenu_button_server).performClick()
        step()
    }

    /** Runs the block on another thread (a client of the server) while the phone goes on. */
    fun <T> whileServing(block: () -> T): T {
        val client = FutureTask(block)
        Thread(client).start()
        while (!client.isDone) {
            step()
            Thread.sleep(5)
        }
        return client.get()
    }

    /**
     * One turn of the phone: the main looper runs, services are created and destroyed as the app
     * asks, and what the app started for a result is answered.
     */
    fun step() {
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(app).nextStartedService?.let {
            service = Robolectric.buildService(HttpService::class.java, it).create()
        }
        service?.let {
            if (shadowOf(app).nextStoppedService != null || shadowOf(it.get()).isStoppedBySelf) {
                it.destroy()
                service = null
            }
        }
        shadowOf(activity).nextStartedActivityForResult?.let {
            if (turnWhileAway) turn()
            answer(it)
        }
    }

    private fun answer(started: ShadowActivity.IntentForResult) {
        val intent = started.intent
        val result = when {
            intent.action == MediaStore.ACTION_IMAGE_CAPTURE -> camera(intent, System.getProperty("spk.photo"))
            intent.action == MediaStore.ACTION_VIDEO_CAPTURE -> camera(intent, System.getProperty("spk.video"))
            intent.component?.className == CaptureActivity::class.java.name -> scanner()
            intent.component?.className == SignatureActivity::class.java.name -> finger(intent)
            intent.component?.className == SpeechToTextActivity::class.java.name -> speaker(intent)
            else -> return
        }
        shadowOf(activity).callOnActivityResult(started.requestCode, result.first, result.second)
    }

    /** The camera app: writes the recording into the uri it was given. */
    private fun camera(intent: Intent, recording: String?): Pair<Int, Intent?> {
        if (recording == null) return Pair(Activity.RESULT_CANCELED, null)
        @Suppress("DEPRECATION")
        val output = intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        app.contentResolver.openOutputStream(output)!!.use { it.write(File(recording).readBytes()) }
        return Pair(Activity.RESULT_OK, null)
    }

    /** The barcode scanner: reads the given text in the given format. */
    private fun scanner(): Pair<Int, Intent?> {
        val text = System.getProperty("spk.barcode") ?: return Pair(Activity.RESULT_CANCELED, null)
        return Pair(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text)
                .putExtra(Intents.Scan.RESULT_FORMAT, System.getProperty("spk.barcodeFormat", "QR_CODE")))
    }

    /** The user signs on the app's SignatureActivity: one stroke, then accept. */
    private fun finger(intent: Intent): Pair<Int, Intent?> {
        val signing = Robolectric.buildActivity(SignatureActivity::class.java, intent).setup().get()
        val pad = signing.findViewById<ViewGroup>(R.id.finger_paint_view).getChildAt(0)
        val time = SystemClock.uptimeMillis()
        val width = pad.width.toFloat()
        val height = pad.height.toFloat()
        val stroke = listOf(MotionEvent.ACTION_DOWN to 0.2f, MotionEvent.ACTION_MOVE to 0.4f,
                MotionEvent.ACTION_MOVE to 0.6f, MotionEvent.ACTION_UP to 0.8f)
        for ((action, at) in stroke) {
            pad.dispatchTouchEvent(MotionEvent.obtain(time, time, action, width * at, height * (1 - at), 0))
        }
        signing.findViewById<View>(R.id.fingerpaint_button_accept).performClick()
        return Pair(shadowOf(signing).resultCode, shadowOf(signing).resultIntent)
    }

    /** The user dictates on the app's SpeechToTextActivity; the recognizer hears spk.speech. */
    private fun speaker(intent: Intent): Pair<Int, Intent?> {
        val speaking = Robolectric.buildActivity(SpeechToTextActivity::class.java, intent).setup().get()
        val phrase = System.getProperty("spk.speech")
        if (phrase == null) {
            speaking.findViewById<View>(R.id.activity_speechToText_button_cancel).performClick()
        } else {
            speaking.findViewById<View>(R.id.activity_speechToText_button_record).performClick()
            val recognizer = shadowOf(speaking).nextStartedActivityForResult
            shadowOf(speaking).receiveResult(recognizer.intent, Activity.RESULT_OK,
                    Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(phrase)))
            speaking.findViewById<View>(R.id.activity_speechToText_button_accept).performClick()
        }
        return Pair(shadowOf(speaking).resultCode, shadowOf(speaking).resultIntent)
    }
}
