package sk.velvilia.spkomunikator

import android.Manifest
import android.app.Activity
import android.graphics.BitmapFactory
import android.net.ConnectivityManager
import android.os.Environment
import android.provider.MediaStore
import android.telephony.SmsManager
import android.view.View
import androidx.preference.PreferenceManager
import java.io.File
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetwork
import sk.velvilia.spkomunikator.stubs.Phone

/**
 * The routes through HTTP on 127.0.0.1, with the server started from the main menu's button and
 * the phone's parts played by the stand-ins in stubs/.
 */
@RunWith(RobolectricTestRunner::class)
class HttpServerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val phone = Phone()
    private val port = ServerSocket(0).use { it.localPort }
    private val inputs = File(System.getProperty("java.io.tmpdir"), "spk-inputs").apply { mkdirs() }

    @Before
    fun startServer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(PreferenceConstants.PORT_NUMBER, "$port").commit()
        phone.wifi("127.0.0.1")
        phone.grantPermissions()
        phone.launch()
        phone.pressServerButton()
    }

    @After
    fun stopServer() {
        if (SettingsManager.getServerState(app)) phone.pressServerButton()
        System.getProperties().keys.filter { it.toString().startsWith("spk.") }.forEach { System.clearProperty(it.toString()) }
    }

    private class Answer(val status: Int, val body: ByteArray, val type: String?) {
        val text get() = String(body, Charsets.UTF_8)
    }

    private fun call(path: String, body: String? = null): Answer = phone.whileServing {
        val connection = URL("http://127.0.0.1:$port/$path").openConnection() as HttpURLConnection
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        Answer(connection.responseCode, stream.use { it.readBytes() }, connection.contentType)
    }

    private fun input(name: String, bytes: ByteArray) = File(inputs, name).apply { writeBytes(bytes) }.path

    @Test
    fun helloAnswersAndUnknownRouteIsNotFound() {
        val hello = call("hello")
        assertEquals(200, hello.status)
        assertTrue(hello.text.contains("SP Komunikátor"))
        assertEquals(404, call("nothing/here").status)
    }

    @Test
    fun scanReturnsContentAndFormatOrTheFailure() {
        System.setProperty("spk.barcode", "ABC-123")
        System.setProperty("spk.barcodeFormat", "CODE_128")
        for (route in listOf("scan", "openreader")) {
            val scanned = JSONObject(call(route).text)
            assertEquals("ABC-123", scanned.getString("content"))
            assertEquals("CODE_128", scanned.getString("format"))
        }

        System.clearProperty("spk.barcode")
        val cancelled = call("scan")
        assertEquals(500, cancelled.status)
        assertEquals("Čiarový kód sa nepodarilo prečítať.", cancelled.text)
    }

    @Test
    fun photoReturnsTheBytesAndKeepsTheFileWhenSaving() {
        val photo = byteArrayOf(-1, -40, -1, -32, 1, 2, 3)
        System.setProperty("spk.photo", input("photo.jpg", photo))
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PreferenceConstants.SAVE_PHOTOS, true).commit()

        val answer = call("photo")
        assertEquals("image/jpeg", answer.type)
        assertArrayEquals(photo, answer.body)
        val kept = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "SpKomunikator").listFiles()!!
        assertArrayEquals(photo, kept.single().readBytes())
        assertArrayEquals(photo, call("opencamera").body)

        System.clearProperty("spk.photo")
        assertEquals("Získavanie fotografie bolo zrušené.", call("photo").text)

        System.setProperty("spk.photo", input("photo.jpg", photo))
        phone.turnWhileAway = true
        assertArrayEquals(photo, call("photo").body)
    }

    @Test
    fun videoReturnsTheBytesAndAsksForTheLength() {
        val video = ByteArray(3000) { it.toByte() }
        System.setProperty("spk.video", input("video.mp4", video))

        val answer = call("video?length=7")
        assertEquals("video/mp4", answer.type)
        assertArrayEquals(video, answer.body)
        val started = generateSequence { shadowOf(phone.activity).nextStartedActivity }
                .first { it.action == MediaStore.ACTION_VIDEO_CAPTURE }
        assertEquals(7, started.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun signatureReturnsThePngOfTheStroke() {
        val answer = call("signature")
        assertEquals("image/png", answer.type)
        val signature = BitmapFactory.decodeByteArray(answer.body, 0, answer.body.size)
        assertTrue(signature.width > 10 && signature.height > 10)

        val unsigned = Robolectric.buildActivity(SignatureActivity::class.java).setup().get()
        unsigned.findViewById<View>(R.id.fingerpaint_button_accept).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(unsigned).resultCode)
    }

    @Test
    fun speechReturnsWhatTheRecognizerHeard() {
        System.setProperty("spk.speech", "dobrý deň")
        val answer = call("speech")
        assertEquals(200, answer.status)
        assertEquals("dobrý deň", answer.text.trim())

        System.clearProperty("spk.speech")
        assertEquals("Prevod reči na text bol zrušený.", call("speech").text)
    }

    @Test
    fun contactsCarryNumbersAndEmailsAndNeedThePermission() {
        System.setProperty("spk.contacts", input("contacts.json", """[
            {"name": "Ján Novák", "numbers": ["+421900123456", "+421911222333"], "emails": ["jan@example.sk"]},
            {"name": "Eva Malá", "numbers": [], "emails": []}]""".toByteArray()))

        val contacts = JSONArray(call("contacts").text)
        assertEquals(2, contacts.length())
        val jan = contacts.getJSONObject(0)
        assertEquals("Ján Novák", jan.getString("name"))
        assertEquals("+421911222333", jan.getJSONArray("mobile").getJSONObject(1).getString("number"))
        assertEquals("jan@example.sk", jan.getJSONArray("email").getJSONObject(0).getString("address"))
        assertTrue(!contacts.getJSONObject(1).has("mobile") && !contacts.getJSONObject(1).has("email"))

        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS)
        val refused = call("contacts")
        assertEquals(403, refused.status)
        assertEquals("Aplikácia nemá pridelené povolenie na čítanie kontaktov.", refused.text)
    }

    @Test
    fun smsReportsTheRadiosOutcomeInBothFormats() {
        val text = "Dobrý deň, " + "x".repeat(100)
        val sent = JSONObject(call("sms", """{"number": "+421900123456", "message": "$text", "state": 2}""").text)
        assertEquals(3, sent.getInt("state"))
        assertEquals(text, sent.getString("message"))

        System.setProperty("spk.smsResult", "${SmsManager.RESULT_ERROR_GENERIC_FAILURE}")
        val failed = JSONObject(call("messages", """{"mobileNumber": "0900", "body": "Ahoj", "messageState": 2}""").text)
        assertEquals(4, failed.getInt("messageState"))
        assertEquals("Neznáma chyba.", failed.getString("statusMessage"))
        // A failed first part, or a code of no listed error, fails the message too.
        for (results in listOf("${SmsManager.RESULT_ERROR_NO_SERVICE},-1", "${SmsManager.RESULT_ERROR_LIMIT_EXCEEDED}")) {
            System.setProperty("spk.smsResult", results)
            assertEquals(4, JSONObject(call("sms", """{"number": "0900", "message": "$text", "state": 2}""").text).getInt("state"))
        }

        assertEquals(400, call("sms", "not json").status)
        assertEquals(400, call("sms", """{"message": "no number"}""").status)

        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS)
        assertEquals(403, call("sms", """{"number": "0900", "message": "Ahoj", "state": 2}""").status)
    }

    @Test
    fun losingWifiStopsTheServer() {
        assertEquals(200, call("hello").status)
        phone.wifi(null)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).networkCallbacks.toList().forEach { it.onLost(ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI)) }
        phone.step()

        assertTrue(!SettingsManager.getServerState(app))
        assertTrue(runCatching { call("hello") }.exceptionOrNull()?.cause is ConnectException)
    }
}
