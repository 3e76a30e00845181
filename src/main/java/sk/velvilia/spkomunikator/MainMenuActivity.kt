/*
 * Main screen that starts and stops the HTTP service, shows the address and port clients should
 * use, and carries out the service's requests for on-device input. Requests arrive as broadcasts
 * (picture, video, barcode, signature, speech) at HttpServerBroadcastReceiver, which brings this
 * activity forward, wakes the display and launches the matching capture activity. onActivityResult
 * packs the outcome into a return broadcast limited to this package and then hides the display
 * again. The server on/off flag kept by SettingsManager is the shared state that onCreate,
 * toggleServerState and setServerButton all read. Network and server-state listeners live from
 * onResume to onPause, while the request receiver lives with the running server.
 */
package sk.velvilia.spkomunikator

import android.app.KeyguardManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.PowerManager
import android.provider.MediaStore
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.zxing.integration.android.IntentIntegrator

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONObject

class MainMenuActivity : AppCompatActivity() {

    /**
     * setServerButton rewrites this button's label, icon and color, together with the status text
     * and divider below, from the stored server flag.
     */
    private lateinit var mServerButton: AppCompatButton
    private lateinit var mRefreshButton: FloatingActionButton
    private lateinit var mConnectionTypeValueTextView: TextView
    private lateinit var mIpAddressValueTextView: TextView
    private lateinit var mServerStatusTextView: TextView
    private lateinit var mServerStatusDivider: View

    /**
     * Non-null only between registerServerStateChangedReceiver and
     * unregisterServerStateChangedReceiver, so a second unregister call does nothing.
     */
    private var serverStateChangedListener: ServerStateChangedReceiver? = null
    /**
     * Built once in onCreate so that startService and stopService address the same HttpService
     * component.
     */
    private lateinit var mHttpServiceIntent: Intent
    /**
     * Lives from startServer (or onCreate while the server runs) until stopServer or onDestroy.
     * Server requests therefore still reach the activity while it is paused in the background.
     */
    private var httpServerBroadcastReceiver: HttpServerBroadcastReceiver? = null
    /**
     * Acquired with a 60-second timeout in showDisplay; released if still held and cleared in
     * hideDisplay once a capture result comes back.
     */
    private var mWakeLock: PowerManager.WakeLock? = null

    private val mConnectivityChangeIntentKey = "sk.velvilia.spkomunikator.CONNECTIVITY_CHANGE"
    /**
     * Non-null only while a callback is registered with ConnectivityManager;
     * registerNetworkCallback checks it so two callbacks are not registered at once.
     */
    private var mNetworkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Absolute path of the file the camera writes the photo to; set by createImageFile, sent back
     * in the return broadcast, and cleared when the capture is cancelled or fails.
     */
    private var mCurrentPhotoPath: String? = null
    /**
     * Same role as mCurrentPhotoPath for video, set by createVideoFile.
     */
    private var mCurrentVideoPath: String? = null

    /**
     * The views must be looked up before setServerButton runs, because it writes to these lateinit
     * fields and would otherwise throw UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_menu)

        val bottomAppBar = findViewById<Toolbar>(R.id.bottom_toolbar)
        setSupportActionBar(bottomAppBar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        mHttpServiceIntent = Intent(this, HttpService::class.java)
        // A server started before this activity was recreated still sends its requests here.
        if (SettingsManager.getServerState(this)) registerHttpServerBroadcastReceiver()
        // The camera may still be open from before the recreation; its result needs the paths.
        mCurrentPhotoPath = savedInstanceState?.getString("sk.velvilia.spkomunikator.state.PHOTO_PATH")
        mCurrentVideoPath = savedInstanceState?.getString("sk.velvilia.spkomunikator.state.VIDEO_PATH")

        mServerButton = findViewById(R.id.activity_mainMenu_button_server)
        mRefreshButton = findViewById(R.id.activity_mainMenu_button_refresh)
        mServerStatusTextView = findViewById(R.id.activity_mainMenu_textView_serverStatus)
        mServerStatusDivider = findViewById(R.id.activity_mainMenu_divider_serverStatus)
        mIpAddressValueTextView = findViewById(R.id.activity_mainMenu_textView_ipAddress_title)
        mConnectionTypeValueTextView = findViewById(R.id.activity_mainMenu_textView_connectionType_title)
        setServerButton()

        // Flips the stored server state; toggleServerState decides what happens when no address is
        // available.
        mServerButton.setOnClickListener {
            toggleServerState()
        }

        // Re-reads both the stored server flag and the current address on demand.
        mRefreshButton.setOnClickListener {
            setServerButton()
            setCurrentIpAddressStatus()
        }
    }

    /**
     * The screen is refreshed before the listeners are registered, so it is current even if no
     * network or server event ever arrives. onPause undoes each registration made here.
     */
    override fun onResume() {
        super.onResume()
        setCurrentIpAddressStatus()
        setServerButton()
        registerNetworkCallback()
        registerServerStateChangedReceiver()
    }

    override fun onPause() {
        super.onPause()
        unregisterNetworkCallback()
        unregisterServerStateChangedReceiver()
    }

    /**
     * The keys must match the ones onCreate reads, or a capture result delivered after recreation
     * would find no file path.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("sk.velvilia.spkomunikator.state.PHOTO_PATH", mCurrentPhotoPath)
        outState.putString("sk.velvilia.spkomunikator.state.VIDEO_PATH", mCurrentVideoPath)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main_menu, menu)
        return true
    }

    /**
     * Returns true for the two handled items; any other id is passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_settings -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
                true
            }
            R.id.action_info -> {
                val intent = Intent(this, AboutActivity::class.java)
                startActivity(intent)
                true
            }
            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Decides by the stored flag, not by asking the service whether it runs. Starting requires
     * checkLastIpAddress to find an address; for example, with Wi-Fi chosen and no Wi-Fi address,
     * only the warning dialog appears and nothing starts. setServerButton runs after all three
     * branches to show the resulting state.
     */
    private fun toggleServerState() {
        if (SettingsManager.getServerState(this)) {
            stopServer()
            setCurrentIpAddressStatus()
        } else if (checkLastIpAddress()) {
            startServer()
            setCurrentIpAddressStatus()
        } else {
            displayNoIpAddressWarning()
        }
        setServerButton()
    }

    /**
     * Running: stop icon, red label, green status bar with a dark green divider. Stopped: play
     * icon, green label, red status bar with a dark red divider. It reads only the stored flag;
     * ServerStateChangedReceiver calls it again when the service broadcasts a start or stop.
     */
    private fun setServerButton() {
        if (SettingsManager.getServerState(this)) {
            mServerButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_main_stop_white_36), null, null, null)
            mServerButton.text = resources.getString(R.string.activity_mainMenu_text_serverStop)
            mServerButton.setTextColor(ContextCompat.getColor(this, R.color.red))
            mServerStatusTextView.text = resources.getString(R.string.activity_mainMenu_text_serverOn)
            mServerStatusTextView.background = ContextCompat.getDrawable(this, R.color.green)
            mServerStatusDivider.background = ContextCompat.getDrawable(this, R.color.darkGreen)
        } else {
            mServerButton.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_main_play_white_36), null, null, null)
            mServerButton.text = resources.getString(R.string.activity_mainMenu_text_serverStart)
            mServerButton.setTextColor(ContextCompat.getColor(this, R.color.green))
            mServerStatusTextView.text = resources.getString(R.string.activity_mainMenu_text_serverOff)
            mServerStatusTextView.background = ContextCompat.getDrawable(this, R.color.red)
            mServerStatusDivider.background = ContextCompat.getDrawable(this, R.color.darkRed)
        }
    }

    /**
     * Shown by toggleServerState when the chosen connection type yields no address; the server
     * stays off and the dialog can be dismissed by tapping outside it.
     */
    private fun displayNoIpAddressWarning() {
        val dialogBuilder = AlertDialog.Builder(this@MainMenuActivity)
        dialogBuilder.setTitle(resources.getString(R.string.activity_mainMenu_dialog_noIpAddress_title))
        dialogBuilder.setMessage(resources.getString(R.string.activity_mainMenu_dialog_noIpAddress_message))
        dialogBuilder.setPositiveButton(resources.getString(R.string.activity_mainMenu_dialog_noIpAddress_ok)) { dialog, _ -> dialog.dismiss() }
        dialogBuilder.setCancelable(true)
        dialogBuilder.show()
    }

    /**
     * Only the request receiver is removed here; the service is not stopped, so the stored flag
     * stays true and onCreate registers the receiver again after recreation.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterHttpServerBroadcastReceiver()
    }

    /**
     * Starting the service, registering the request receiver and storing the flag go together, and
     * stopServer undoes all three; later calls to onCreate, toggleServerState and setServerButton
     * rely on the flag.
     */
    private fun startServer() {
        startService(mHttpServiceIntent)
        registerHttpServerBroadcastReceiver()
        SettingsManager.setServerState(this, true)
    }

    /**
     * Guarded by the stored flag, so calling it while the server is off neither stops the service
     * nor unregisters anything.
     */
    private fun stopServer() {
        if (SettingsManager.getServerState(this)) {
            stopService(mHttpServiceIntent)
            unregisterHttpServerBroadcastReceiver()
            SettingsManager.setServerState(this, false)
        }
    }

    /**
     * Lets this activity appear over the lock screen so a request can be answered while the device
     * is locked. From API 27 the activity's own setters replace the window flags; from API 26 the
     * keyguard is dismissed through KeyguardManager, while older versions use
     * FLAG_DISMISS_KEYGUARD plus keep-screen-on flags. The wake lock ends on its own after 60000
     * ms if hideDisplay is not reached first.
     */
    private fun showDisplay() {
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP, TagConstants.MAIN_MENU_WAKELOCK)
        mWakeLock?.acquire(60000L)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // >= 8.0 (API 26)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) { // >= 8.1 (API 27)
                setTurnScreenOn(true)
                setShowWhenLocked(true)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
            val keyguardManager = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            keyguardManager.requestDismissKeyguard(this, null)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        }
    }

    /**
     * Reverses showDisplay with the same split by API level, then releases the wake lock. The
     * isHeld check matters because the timed lock may already have expired, and releasing a lock
     * that is not held throws.
     */
    private fun hideDisplay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // >= 8.0 (API 26)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) { // >= 8.1 (API 27)
                setTurnScreenOn(false)
                setShowWhenLocked(false)
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
        }

        if (mWakeLock != null && mWakeLock!!.isHeld) mWakeLock!!.release()
        mWakeLock = null
    }

    private fun checkLastIpAddress(): Boolean {
        val lastIpAddressValue = SettingsManager.getLastIpAddress(this)
        val currentIpAddressValue: String? = when (SettingsManager.getConnectionTypeKey(this)) {
            ConnectionTypeKeysConstants.WIFI -> WifiStatusManager.getWifiIpAddress(this)
            ConnectionTypeKeysConstants.HOTSPOT -> IpAddressConstants.HOTSPOT
            ConnectionTypeKeysConstants.TETHERING -> IpAddressConstants.TETHERING
            else -> IpAddressConstants.DEFAULT
        }

        var hasIpAddress = false
        if (currentIpAddressValue != null) {
            if (lastIpAddressValue != currentIpAddressValue) {
                val dialogBuilder = AlertDialog.Builder(this@MainMenuActivity)
                dialogBuilder.setTitle(resources.getString(R.string.activity_mainMenu_dialog_ipChanged_title))
                val message = String.format(resources.getString(R.string.activity_mainMenu_dialog_ipChanged_message), currentIpAddressValue)
                dialogBuilder.setMessage(message)
                dialogBuilder.setPositiveButton(resources.getString(R.string.activity_mainMenu_dialog_ipChanged_ok)) { dialog, _ -> dialog.dismiss() }
                dialogBuilder.setCancelable(true)
                dialogBuilder.show()
                SettingsManager.setLastIpAddress(this, currentIpAddressValue)
            }
            hasIpAddress = true
        }
        return hasIpAddress
    }

    /**
     * Rewrites both labels from the settings and returns whether an address could be shown. An
     * unknown connection key or a missing Wi-Fi address shows the settings summary text instead
     * and returns false. Because it touches views, the network callbacks call it through
     * runOnUiThread.
     */
    internal fun setCurrentIpAddressStatus(): Boolean {
        val portNumber = SettingsManager.getPortNumber(this)
        // The title resource is filled with the display name of the chosen connection type.
        val connectionTitle = String.format(resources.getString(R.string.activity_mainMenu_textView_connectionType_title), SettingsManager.getConnectionTypeValue(this))
        mConnectionTypeValueTextView.text = Helpers.getSpannedText(connectionTitle)

        var hasIpAddress = false
        when (SettingsManager.getConnectionTypeKey(this)) {
            ConnectionTypeKeysConstants.WIFI -> {
                val wifiIpAddress = WifiStatusManager.getWifiIpAddress(this)
                if (wifiIpAddress != null) {
                    val ipAndPort = String.format(resources.getString(R.string.activity_mainMenu_textView_ipAddress_title), wifiIpAddress, portNumber)
                    mIpAddressValueTextView.text = Helpers.getSpannedText(ipAndPort)
                    hasIpAddress = true
                } else {
                    mIpAddressValueTextView.text = resources.getString(R.string.pref_connection_server_ipAddress_summary)
                }
            }
            ConnectionTypeKeysConstants.HOTSPOT -> {
                val ipAndPort = String.format(resources.getString(R.string.activity_mainMenu_textView_ipAddress_title), IpAddressConstants.HOTSPOT, portNumber)
                mIpAddressValueTextView.text = Helpers.getSpannedText(ipAndPort)
                hasIpAddress = true
            }
            ConnectionTypeKeysConstants.TETHERING -> {
                val ipAndPort = String.format(resources.getString(R.string.activity_mainMenu_textView_ipAddress_title), IpAddressConstants.TETHERING, portNumber)
                mIpAddressValueTextView.text = Helpers.getSpannedText(ipAndPort)
                hasIpAddress = true
            }
            else -> mIpAddressValueTextView.text = resources.getString(R.string.pref_connection_server_ipAddress_summary)
        }
        return hasIpAddress
    }

    /**
     * Drops any earlier callback first so at most one is registered. The request is built with no
     * extra conditions, and both callbacks just redraw the address. ConnectivityManager does not
     * deliver them on the main thread, hence runOnUiThread.
     */
    private fun registerNetworkCallback() {
        if (mNetworkCallback != null) {
            unregisterNetworkCallback()
        }
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager != null) {
            mNetworkCallback = object : ConnectivityManager.NetworkCallback() {

                override fun onAvailable(network: Network) {
                    runOnUiThread { setCurrentIpAddressStatus() }
                }

                override fun onLost(network: Network) {
                    runOnUiThread { setCurrentIpAddressStatus() }
                }
            }
            connectivityManager.registerNetworkCallback(NetworkRequest.Builder().build(), mNetworkCallback!!)
        }
    }

    /**
     * Clearing the field after unregistering lets onPause and registerNetworkCallback both call
     * this without unregistering the same callback twice, which ConnectivityManager rejects with
     * an exception.
     */
    private fun unregisterNetworkCallback() {
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (connectivityManager != null && mNetworkCallback != null) {
            connectivityManager.unregisterNetworkCallback(mNetworkCallback!!)
            mNetworkCallback = null
        }
    }

    /**
     * Listens for the service's start and stop actions; RECEIVER_NOT_EXPORTED keeps broadcasts
     * from other apps out. Each call creates a new receiver, so it relies on onPause unregistering
     * the previous one.
     */
    private fun registerServerStateChangedReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ActionConstants.ACTION_HTTP_SERVER_START)
        intentFilter.addAction(ActionConstants.ACTION_HTTP_SERVER_STOP)
        serverStateChangedListener = ServerStateChangedReceiver()
        ContextCompat.registerReceiver(this, serverStateChangedListener, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterServerStateChangedReceiver() {
        if (serverStateChangedListener != null) {
            unregisterReceiver(serverStateChangedListener)
            serverStateChangedListener = null
        }
    }

    /**
     * Ignores the broadcast's contents: any matching broadcast redraws the button from the stored
     * flag.
     */
    inner class ServerStateChangedReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, value: Intent?) {
            setServerButton()
        }
    }

    /**
     * Subscribes to the five request actions the service can send. The receiver is kept in a field
     * so unregisterHttpServerBroadcastReceiver can remove it, and it is not exported, so other
     * apps' broadcasts do not reach it.
     */
    private fun registerHttpServerBroadcastReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(ActionConstants.ACTION_TAKE_PICTURE)
        intentFilter.addAction(ActionConstants.ACTION_TAKE_VIDEO)
        intentFilter.addAction(ActionConstants.ACTION_SCAN_BARCODE)
        intentFilter.addAction(ActionConstants.ACTION_GET_SIGNATURE)
        intentFilter.addAction(ActionConstants.ACTION_GET_SPEECH)
        httpServerBroadcastReceiver = HttpServerBroadcastReceiver()
        ContextCompat.registerReceiver(this, httpServerBroadcastReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    private fun unregisterHttpServerBroadcastReceiver() {
        if (httpServerBroadcastReceiver != null) {
            unregisterReceiver(httpServerBroadcastReceiver)
            httpServerBroadcastReceiver = null
        }
    }

    /**
     * For each request: reorder the existing instance to the front instead of creating a new one,
     * wake the display, then start the capture. The answer leaves later from onActivityResult as a
     * return broadcast, not from here. An action outside the five still brings the activity
     * forward and wakes the display, and the wake lock then only ends by its timeout.
     */
    inner class HttpServerBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            //bring to front
            val mainMenuIntent = Intent(context, MainMenuActivity::class.java)
            mainMenuIntent.flags = Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
            startActivity(mainMenuIntent)

            //show display
            showDisplay()

            //dispatch intent
            when (intent.action) {
                ActionConstants.ACTION_TAKE_PICTURE -> dispatchTakePictureIntent()
                ActionConstants.ACTION_TAKE_VIDEO -> {
                    // A missing extra reads as 0, which dispatchTakeVideoIntent treats as no
                    // duration limit.
                    val maxVideoLength = intent.getIntExtra(ExtraConstants.EXTRA_MAX_VIDEO_LENGTH, 0)
                    dispatchTakeVideoIntent(maxVideoLength)
                }
                ActionConstants.ACTION_SCAN_BARCODE -> scanBarcode()
                ActionConstants.ACTION_GET_SIGNATURE -> getSignature()
                ActionConstants.ACTION_GET_SPEECH -> getSpeech()
            }
        }
    }

    /**
     * Each handled branch turns the result into one broadcast for this package, carrying a value
     * or null together with a message that is also shown as a toast. Result codes other than OK
     * and CANCELED keep the default unknown-error message, which is how the dispatch methods
     * report a file they could not create. hideDisplay runs after every branch, including results
     * passed on to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            RequestConstants.REQUEST_IMAGE_CAPTURE -> {
                val returnIntent = Intent(ActionConstants.ACTION_RETURN_PICTURE)
                // setPackage restricts delivery to receivers inside this app.
                returnIntent.setPackage(packageName)

                var message = "Pri získavaní fotografie nastala neznáma chyba."
                when (resultCode) {
                    RESULT_OK -> {
                        // Matches createImageFile, which uses the public DCIM folder only while
                        // this same setting is on; otherwise the photo stays in the cache
                        // directory and is not scanned.
                        if (SettingsManager.getSavePhotos(this)) {
                            galleryAddPic()
                        }
                        message = "Fotografia bola úspešne vytvorená."
                    }
                    RESULT_CANCELED -> {
                        // A null path in the broadcast means no photo; the message says why.
                        mCurrentPhotoPath = null
                        message = "Získavanie fotografie bolo zrušené."
                    }
                    else -> {
                        mCurrentPhotoPath = null
                    }
                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

                // Both extras are always added, so a failed capture still answers with a null path
                // plus a message.
                returnIntent.putExtra(ExtraConstants.EXTRA_PHOTO_PATH, mCurrentPhotoPath)
                returnIntent.putExtra(ExtraConstants.EXTRA_PHOTO_ERROR, message)
                sendBroadcast(returnIntent)
            }
            RequestConstants.REQUEST_VIDEO_CAPTURE -> {
                val returnIntent = Intent(ActionConstants.ACTION_RETURN_VIDEO)
                returnIntent.setPackage(packageName)

                var message = "Pri získavaní videa nastala neznáma chyba."
                when (resultCode) {
                    RESULT_OK -> {
                        if (SettingsManager.getSaveVideos(this)) {
                            galleryAddVideo()
                        }
                        message = "Video bolo úspešne vytvorené."
                    }
                    RESULT_CANCELED -> {
                        mCurrentVideoPath = null
                        message = "Získavanie videa bolo zrušené."
                    }
                    else -> {
                        mCurrentVideoPath = null
                    }
                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

                returnIntent.putExtra(ExtraConstants.EXTRA_VIDEO_PATH, mCurrentVideoPath)
                returnIntent.putExtra(ExtraConstants.EXTRA_VIDEO_ERROR, message)
                sendBroadcast(returnIntent)
            }
            RequestConstants.REQUEST_SIGNATURE -> {
                val returnIntent = Intent(ActionConstants.ACTION_RETURN_SIGNATURE)
                returnIntent.setPackage(packageName)

                var message = "Pri získavaní podpisu nastala neznáma chyba."
                // Stays null unless the signature activity returned OK; even then it is null if
                // the result carries no data or no such extra.
                var signatureResult: ByteArray? = null
                when (resultCode) {
                    RESULT_OK -> {
                        signatureResult = data?.getByteArrayExtra(ExtraConstants.EXTRA_SIGNATURE_RESULT)
                        message = "Podpis bol úspešne vytvorený."
                    }
                    RESULT_CANCELED -> {
                        message = "Získavanie podpisu bolo zrušené."
                    }
                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

                returnIntent.putExtra(ExtraConstants.EXTRA_SIGNATURE_RESULT, signatureResult)
                returnIntent.putExtra(ExtraConstants.EXTRA_SIGNATURE_ERROR, message)
                sendBroadcast(returnIntent)
            }
            RequestConstants.REQUEST_SPEECH -> {
                val returnIntent = Intent(ActionConstants.ACTION_RETURN_SPEECH)
                returnIntent.setPackage(packageName)

                var message = "Pri prevode reči na text nastala neznáma chyba."
                var speechResult: String? = null
                when (resultCode) {
                    RESULT_OK -> {
                        speechResult = data?.getStringExtra(ExtraConstants.EXTRA_SPEECH_RESULT)
                        // An OK result with null or blank text is reported with the cancel
                        // message, but speechResult is passed on as received, e.g. an empty string
                        // stays an empty string.
                        message = if (speechResult == null || speechResult.isBlank()) {
                            "Prevod reči na text bol zrušený."
                        } else {
                            "Reč bola úspešne prevedená na text."
                        }
                    }
                    RESULT_CANCELED -> {
                        message = "Prevod reči na text bol zrušený."
                    }
                }

                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

                returnIntent.putExtra(ExtraConstants.EXTRA_SPEECH_RESULT, speechResult)
                returnIntent.putExtra(ExtraConstants.EXTRA_SPEECH_ERROR, message)
                sendBroadcast(returnIntent)
            }
            else -> { // Any other request may be a barcode scan result.
                // IntentIntegrator.parseActivityResult returns null when requestCode is not the
                // scanner's, so unrelated results fall through to the superclass.
                val intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                if (intentResult != null) {
                    val returnIntent = Intent(ActionConstants.ACTION_RETURN_BARCODE)
                    returnIntent.setPackage(packageName)

                    var codeValue: String?
                    var message: String
                    // contents is null when the scanner returned without reading a code, for
                    // example after the user backed out.
                    if (intentResult.contents == null) {
                        codeValue = null
                        message = "Čiarový kód sa nepodarilo prečítať."
                    } else {
                        // A successful scan is sent as a JSON object string with the two keys,
                        // e.g. {"content":"12345","format":"QR_CODE"}.
                        val resultJson = JSONObject()
                        resultJson.put("content", intentResult.contents)
                        resultJson.put("format", intentResult.formatName)
                        codeValue = resultJson.toString()
                        message = "Čiarový kód bol úspešne prečítaný."
                    }

                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()

                    returnIntent.putExtra(ExtraConstants.EXTRA_BARCODE_VALUE, codeValue)
                    returnIntent.putExtra(ExtraConstants.EXTRA_BARCODE_ERROR, message)
                    sendBroadcast(returnIntent)
                } else {
                    super.onActivityResult(requestCode, resultCode, data)
                }
            }
        }
        hideDisplay()
    }

    /**
     * The name is the prefix, a timestamp in yyyyMMdd_HHmmss form, an underscore, then the unique
     * number createTempFile inserts, ending in .jpg. The file goes to the app cache unless saving
     * photos is on, in which case it goes to a SpKomunikator folder under public DCIM. The path is
     * stored in mCurrentPhotoPath before returning for onActivityResult and galleryAddPic; an
     * IOException from createTempFile reaches the caller.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", LocaleManager.getLocale(this)).format(Date())
        val imageFileName = "SpKomunikator_" + timeStamp + "_"

        val storageDir = if (!SettingsManager.getSavePhotos(this)) {
            cacheDir
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/SpKomunikator")
        }

        // The mkdirs result is not checked; if the folder still does not exist, createTempFile
        // throws IOException, which dispatchTakePictureIntent answers as an unknown error.
        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        val imageFile = File.createTempFile(imageFileName, ".jpg", storageDir)
        mCurrentPhotoPath = imageFile.absolutePath
        return imageFile
    }

    private fun dispatchTakePictureIntent() {

        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                Log.e("ACTION_TAKE_PICTURE", "Nepodarilo sa vytvoriť fotografiu.", ex)
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {
                // The camera app receives a content URI from the FileProvider authority instead of
                // a file path; getUriForFile throws IllegalArgumentException if the file lies
                // outside the paths configured for that provider.
                val photoURI = FileProvider.getUriForFile(this, ProviderConstants.PROVIDER_FILES, photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                // With no camera activity, nothing is started. onActivityResult then never runs for
                // REQUEST_IMAGE_CAPTURE and no RETURN_PICTURE broadcast is sent.
                startActivityForResult(takePictureIntent, RequestConstants.REQUEST_IMAGE_CAPTURE)
            } else onActivityResult(RequestConstants.REQUEST_IMAGE_CAPTURE, RESULT_FIRST_USER, null) // answered as an unknown error
        }
    }

    /**
     * Asks the media scanner to index the saved photo so gallery apps show it; the scanner
     * broadcast takes a file Uri, unlike the content Uri handed to the camera.
     */
    private fun galleryAddPic() {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(mCurrentPhotoPath)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        this.sendBroadcast(mediaScanIntent)
    }

    /**
     * Same naming and folder choice as createImageFile, but driven by the save-videos setting,
     * with the .mp4 extension and the path stored in mCurrentVideoPath.
     */
    @Throws(IOException::class)
    private fun createVideoFile(): File {
        // Create an video file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", LocaleManager.getLocale(this)).format(Date())
        val videoFileName = "SpKomunikator_" + timeStamp + "_"

        val storageDir = if (!SettingsManager.getSaveVideos(this)) {
            cacheDir
        } else {
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + "/SpKomunikator")
        }

        if (!storageDir.exists()) {
            storageDir.mkdirs()
        }

        val videoFile = File.createTempFile(videoFileName, ".mp4", storageDir)
        mCurrentVideoPath = videoFile.absolutePath
        return videoFile
    }

    /**
     * Mirrors dispatchTakePictureIntent: with no activity for video capture nothing starts and no
     * reply is sent, and a file that cannot be created is answered as an unknown error through
     * onActivityResult.
     */
    private fun dispatchTakeVideoIntent(maxVideoLength: Int) {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (takeVideoIntent.resolveActivity(packageManager) != null) {
            var videoFile: File? = null
            try {
                videoFile = createVideoFile()
            } catch (ex: IOException) {
            }

            if (videoFile != null) {
                val videoURI = FileProvider.getUriForFile(this, ProviderConstants.PROVIDER_FILES, videoFile)
                takeVideoIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoURI)
                // EXTRA_DURATION_LIMIT is in seconds; 0 or a negative value leaves the recording
                // length to the camera app.
                if (maxVideoLength > 0)
                    takeVideoIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, maxVideoLength)
                startActivityForResult(takeVideoIntent, RequestConstants.REQUEST_VIDEO_CAPTURE)
            } else onActivityResult(RequestConstants.REQUEST_VIDEO_CAPTURE, RESULT_FIRST_USER, null) // answered as an unknown error
        }
    }

    /**
     * Video counterpart of galleryAddPic, reading mCurrentVideoPath.
     */
    private fun galleryAddVideo() {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val file = File(mCurrentVideoPath)
        val contentUri = Uri.fromFile(file)
        mediaScanIntent.data = contentUri
        this.sendBroadcast(mediaScanIntent)
    }

    /**
     * Starts the ZXing scanner for all supported formats with the beep off and a barcode image
     * requested; the result arrives in the final branch of onActivityResult under the integrator's
     * own request code.
     */
    fun scanBarcode() {
        val integrator = IntentIntegrator(this)
        integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
        integrator.setBeepEnabled(false)
        integrator.setBarcodeImageEnabled(true)
        integrator.initiateScan()
    }

    /**
     * The result comes back under REQUEST_SIGNATURE, and onActivityResult reads it as a byte-array
     * extra.
     */
    fun getSignature() {
        val intent = Intent(this, SignatureActivity::class.java)
        startActivityForResult(intent, RequestConstants.REQUEST_SIGNATURE)
    }

    /**
     * The result comes back under REQUEST_SPEECH, and onActivityResult reads the recognized text
     * as a string extra.
     */
    fun getSpeech() {
        val intent = Intent(this, SpeechToTextActivity::class.java)
        startActivityForResult(intent, RequestConstants.REQUEST_SPEECH)
    }

}
