package sk.velvilia.spkomunikator

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.preference.PreferenceManager
import android.util.Log
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat

/**
 * Class representing Service for running HTTP server in the background.
 */
class HttpService : Service() {

    /**
     * Service's HTTP server object.
     */
    private var httpServer: HttpServer? = null

    /**
     * WifiLock keeping WiFi available while the service is running.
     */
    private var wifiLock: WifiManager.WifiLock? = null

    /**
     * WakeLock keeping the CPU running while the service is running.
     */
    private var wakeLock: PowerManager.WakeLock? = null

    /**
     * Callback that is used to monitor network state changes. If relevant changes occur,
     * the Service is stopped.
     */
    private lateinit var mNetworkCallback: ConnectivityManager.NetworkCallback

    /**
     * Acquires lock to ensure CPU is running during Service.
     */
    @SuppressLint("WakelockTimeout")
    private fun acquireWakeLock()
    {
        // Releasing first means calling this twice never leaves an earlier wake lock held with no
        // reference left to release it.
        releaseWakeLock()
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                TagConstants.HTTP_SERVICE_WAKELOCK)
        wakeLock?.let {
            // Without reference counting, a single release() frees the lock however many times
            // acquire() ran.
            it.setReferenceCounted(false)
            // Acquired with no timeout, so the CPU stays awake until releaseWakeLock() runs in
            // onDestroy.
            it.acquire()
        }
    }

    /**
     * Release WakeLock acquired by previously called acquireWakeLock().
     */
    private fun releaseWakeLock()
    {
        wakeLock?.let {
            if (it.isHeld)
                it.release()
        }
        wakeLock = null
    }

    /**
     * Acquires lock to ensure WiFi can be used.
     */
    private fun acquireWifiLock()
    {
        releaseWifiLock()
        // Lint flags a WifiManager obtained from a non-application context as a memory leak on
        // older Android versions.
        val manager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        wifiLock = manager.createWifiLock(WifiManager.WIFI_MODE_FULL,
                TagConstants.HTTP_SERVICE_WIFILOCK)
        wifiLock?.let {
            it.setReferenceCounted(false)
            it.acquire()
        }
    }

    /**
     * Release WifiLock acquired by previously called acquireWifiLock().
     */
    private fun releaseWifiLock()
    {
        wifiLock?.let {
            if (it.isHeld)
                it.release()
        }
        wifiLock = null
    }

    /**
     * Creates NotificationChannel used for displaying notification to user on Android 8 and above.
     * @return String  Notification channel ID.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel(): String {
        // Re-creating a channel with an existing ID does not duplicate it, so this is safe to run
        // on every service start.
        val channel = NotificationChannel(ChannelConstants.CHANNEL_HTTP_SERVER,
                "SP Komunikátor HTTP server", NotificationManager.IMPORTANCE_NONE)
        channel.lightColor = Color.rgb(0x00,0x35,0x6a)
        channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
        val service = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        service.createNotificationChannel(channel)
        return channel.id
    }

    /**
     * Creates Notification that is displayed to user while this Service is running.
     * @return Notification  Object of this Notification.
     */
    private fun createNotification(): Notification
    {
        // Below Android 8 there are no channels and the builder ignores this ID.
        var channelId = ""
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            channelId = createNotificationChannel()
        val builder = NotificationCompat.Builder(this, channelId)
                .setOngoing(true)
                .setContentTitle(applicationContext.resources.getText(R.string.service_http_notification_title))
                .setContentText(applicationContext.resources.getText(R.string.service_http_notification_text))
                .setSmallIcon(R.drawable.ic_stat_logo)
        val notification = builder.build()
        // FLAG_NO_CLEAR keeps "clear all" from dismissing the notification while the server runs.
        notification.flags = notification.flags or Notification.FLAG_NO_CLEAR
        val launchIntent = Intent(applicationContext, MainMenuActivity::class.java)
        launchIntent.action = Intent.ACTION_MAIN
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER)
        // SINGLE_TOP reuses MainMenuActivity if it is already on top instead of stacking a second
        // instance.
        launchIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_UPDATE_CURRENT replaces the contents of any existing PendingIntent with request
        // code 0.
        notification.contentIntent = PendingIntent.getActivity(applicationContext, 0,
                launchIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        return notification
    }

    /**
     * Sets internal state of this server in preferences (SharedPreferences).
     * @param state  Boolean value. True if server is started, false otherwise.
     */
    private fun setServerState(state: Boolean)
    {
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        // apply() writes in the background, so onDestroy does not wait for the write.
        preferences.edit().putBoolean(PreferenceConstants.SERVER_STATE, state).apply()
    }

    /**
     * Called when the service is created. It starts the HTTP server (daemon).
     */
    override fun onCreate(){
        super.onCreate()
        val preferences = PreferenceManager.getDefaultSharedPreferences(this)
        val portString = preferences.getString(resources.getString(R.string.pref_connection_server_portNumber_key), "8080")
        val port = Integer.parseInt(portString ?: "8080")
        if (httpServer == null) {
            httpServer = HttpServer(applicationContext, port)
        }
        // Assigned before any path that can reach onDestroy, because onDestroy reads this lateinit
        // property and would throw if it were unset.
        mNetworkCallback = object : ConnectivityManager.NetworkCallback() {
            // Called for every network the request matches, not only WiFi, so the checks below
            // decide whether the loss matters.
            override fun onLost(network: Network) {
                // Return from this callback quickly if we are not on WiFi
                if (SettingsManager.getConnectionTypeKey(this@HttpService) != ConnectionTypeKeysConstants.WIFI)
                    return
                // Return from this callback if WiFi is still connected
                if (WifiStatusManager.isWiFiConnected(this@HttpService) && WifiStatusManager.getWifiIpAddress(this@HttpService) != null)
                    return
                // Stop service when not on WiFi anymore
                if (SettingsManager.getServerState(this@HttpService))
                    stopSelf()
            }
        }
        val server = httpServer
        if (server != null) {
            // Skips startup if the server is already running, so it is never started twice.
            if (!server.isAlive) {
                acquireWakeLock()
                // Foreground status is taken before the server starts, so the service is already
                // foreground while startup runs.
                startForeground(BaseConstants.HTTP_SERVICE_ID, createNotification())
                // The WiFi radio is needed only for the WIFI and HOTSPOT connection types.
                if (SettingsManager.getConnectionTypeKey(this) == ConnectionTypeKeysConstants.WIFI ||
                        SettingsManager.getConnectionTypeKey(this) == ConnectionTypeKeysConstants.HOTSPOT) {
                    acquireWifiLock()
                }
                try {
                    server.start(5000, false)
                    applicationContext.sendBroadcast(Intent(ActionConstants.ACTION_HTTP_SERVER_START))
                    // Registered only after a successful start, so a lost network cannot stop a
                    // server that never ran.
                    registerNetworkCallback()
                    Toast.makeText(applicationContext, R.string.service_http_toastMessage_serverStarted,
                            Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Log.e("HttpService", "WebServer couldn't start: $e")
                    Toast.makeText(applicationContext, R.string.service_http_toastMessage_serverFailed,
                            Toast.LENGTH_SHORT).show()
                    // stopSelf() leads to onDestroy, which releases the locks and the notification
                    // taken above.
                    stopSelf()
                }
            }
        }
    }

    /**
     * Called when the service is to be destroyed. Used to initiate shutdown of the
     * HTTP server.
     */
    override fun onDestroy(){
        super.onDestroy()
        // Unregistered first so onLost cannot call stopSelf() during teardown.
        unregisterNetworkCallback()
        setServerState(false)
        releaseWifiLock()
        releaseWakeLock()
        // Passing true also removes the ongoing notification.
        stopForeground(true)
        val server = httpServer
        if (server != null) {
            server.stop()
            applicationContext.sendBroadcast(Intent(ActionConstants.ACTION_HTTP_SERVER_STOP))
            Toast.makeText(applicationContext, R.string.service_http_toastMessage_serverStopped,
                    Toast.LENGTH_SHORT).show()
        }
        httpServer = null
    }

    /**
     * Register a callback for receiving information about network status changes.
     */
    private fun registerNetworkCallback() {
        // If the connectivity service is unavailable, no callback is registered and network loss
        // never stops the service.
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm != null) {
            cm.registerNetworkCallback(NetworkRequest.Builder().build(),
                    mNetworkCallback)
        }
    }

    /**
     * Unregisters a callback for receiving information about network status changes.
     */
    private fun unregisterNetworkCallback() {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (cm != null) {
            // Throws when the callback was never registered, as after a failed server start.
            try {
                cm.unregisterNetworkCallback(mNetworkCallback)
            } catch (e: IllegalArgumentException) {
            }
        }
    }

    /**
     * Only a started service: binding is not supported.
     */
    override fun onBind(intent: Intent): IBinder?
    {
        return null
    }
}
