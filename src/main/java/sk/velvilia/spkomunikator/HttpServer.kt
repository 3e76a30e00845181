package sk.velvilia.spkomunikator

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.core.content.ContextCompat
import fi.iki.elonen.NanoHTTPD
import java.io.DataInputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeoutException
import org.json.JSONArray
import org.json.JSONException

/**
 * The phone's HTTP API. The first segment of the request path names the route (RouteConstants).
 * Capture requests are handed to MainMenuActivity by a broadcast, and its RETURN_* broadcast
 * carries the answer back.
 */
class HttpServer(private val context: Context, port: Int) : NanoHTTPD(port) {

    override fun serve(session: IHTTPSession): Response {
        return when (val route = session.uri.trim('/').substringBefore('/')) {
            RouteConstants.ROUTE_TEST -> newFixedLengthResponse(Response.Status.OK,
                    MimeTypeConstants.MIME_PLAIN, "Ahoj, tu SP Komunikátor. Telefón odpovedá.")
            RouteConstants.ROUTE_SCAN, RouteConstants.ROUTE_SCAN_OLD -> {
                val result = request(Intent(ActionConstants.ACTION_SCAN_BARCODE), ActionConstants.ACTION_RETURN_BARCODE)
                answer(result.getStringExtra(ExtraConstants.EXTRA_BARCODE_VALUE)?.toByteArray(),
                        MimeTypeConstants.MIME_JSON, result.getStringExtra(ExtraConstants.EXTRA_BARCODE_ERROR))
            }
            RouteConstants.ROUTE_PHOTO, RouteConstants.ROUTE_PHOTO_OLD -> {
                val result = request(Intent(ActionConstants.ACTION_TAKE_PICTURE), ActionConstants.ACTION_RETURN_PICTURE)
                answer(result.getStringExtra(ExtraConstants.EXTRA_PHOTO_PATH)?.let { File(it).readBytes() },
                        "image/jpeg", result.getStringExtra(ExtraConstants.EXTRA_PHOTO_ERROR))
            }
            RouteConstants.ROUTE_VIDEO -> {
                // The length is in seconds; without it the camera sets no limit.
                val length = session.parameters["length"]?.firstOrNull()?.toIntOrNull() ?: 0
                val intent = Intent(ActionConstants.ACTION_TAKE_VIDEO).putExtra(ExtraConstants.EXTRA_MAX_VIDEO_LENGTH, length)
                val result = request(intent, ActionConstants.ACTION_RETURN_VIDEO)
                answer(result.getStringExtra(ExtraConstants.EXTRA_VIDEO_PATH)?.let { File(it).readBytes() },
                        "video/mp4", result.getStringExtra(ExtraConstants.EXTRA_VIDEO_ERROR))
            }
            RouteConstants.ROUTE_SIGNATURE -> {
                val result = request(Intent(ActionConstants.ACTION_GET_SIGNATURE), ActionConstants.ACTION_RETURN_SIGNATURE)
                answer(result.getByteArrayExtra(ExtraConstants.EXTRA_SIGNATURE_RESULT),
                        "image/png", result.getStringExtra(ExtraConstants.EXTRA_SIGNATURE_ERROR))
            }
            RouteConstants.ROUTE_SPEECH -> {
                val result = request(Intent(ActionConstants.ACTION_GET_SPEECH), ActionConstants.ACTION_RETURN_SPEECH)
                answer(result.getStringExtra(ExtraConstants.EXTRA_SPEECH_RESULT)?.toByteArray(),
                        MimeTypeConstants.MIME_PLAIN, result.getStringExtra(ExtraConstants.EXTRA_SPEECH_ERROR))
            }
            RouteConstants.ROUTE_CONTACTS -> try {
                val contacts = ContactManager(context).printContactsFull() ?: JSONArray()
                newFixedLengthResponse(Response.Status.OK, MimeTypeConstants.MIME_JSON, contacts.toString())
            } catch (e: PermissionNotGrantedException) {
                newFixedLengthResponse(Response.Status.FORBIDDEN, MimeTypeConstants.MIME_PLAIN, e.message)
            }
            RouteConstants.ROUTE_SMS, RouteConstants.ROUTE_SMS_OLD -> sendSms(session, route == RouteConstants.ROUTE_SMS_OLD)
            else -> newFixedLengthResponse(Response.Status.NOT_FOUND, MimeTypeConstants.MIME_PLAIN,
                    "Neznáma požiadavka: ${session.uri}")
        }
    }

    /**
     * Broadcasts the request to the app and waits for the broadcast of the return action, whose
     * extras it returns.
     */
    private fun request(intent: Intent, returnAction: String): Intent {
        val received = CountDownLatch(1)
        var result = Intent()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent) {
                result = intent
                received.countDown()
            }
        }
        // Registered before the request goes out, so the answer cannot come too early.
        ContextCompat.registerReceiver(context, receiver, IntentFilter(returnAction), ContextCompat.RECEIVER_NOT_EXPORTED)
        context.sendBroadcast(intent.setPackage(context.packageName))
        received.await()
        context.unregisterReceiver(receiver)
        return result
    }

    /**
     * The data, or when there is none (cancelled, failed), the status message.
     */
    private fun answer(data: ByteArray?, mimeType: String, message: String?): Response {
        if (data == null) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MimeTypeConstants.MIME_PLAIN, message)
        }
        return newFixedLengthResponse(Response.Status.OK, mimeType, data.inputStream(), data.size.toLong())
    }

    /**
     * Sends the SMS of the request body and answers with it, its state telling the outcome.
     */
    private fun sendSms(session: IHTTPSession, oldFormat: Boolean): Response {
        val body = ByteArray(session.headers["content-length"]?.toIntOrNull() ?: 0)
        DataInputStream(session.inputStream).readFully(body)
        val sms = try {
            Sms.fromJsonString(context, String(body, Charsets.UTF_8), oldFormat)
        } catch (e: JSONException) {
            null
        } ?: return newFixedLengthResponse(Response.Status.BAD_REQUEST, MimeTypeConstants.MIME_PLAIN,
                "Telo požiadavky nie je SMS vo formáte JSON.")
        try {
            sms.send()
            sms.waitForResponse()
        } catch (e: PermissionNotGrantedException) {
            return newFixedLengthResponse(Response.Status.FORBIDDEN, MimeTypeConstants.MIME_PLAIN, sms.statusMessage)
        } catch (e: TimeoutException) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MimeTypeConstants.MIME_PLAIN, sms.statusMessage)
        }
        return newFixedLengthResponse(Response.Status.OK, MimeTypeConstants.MIME_JSON, Sms.toJsonString(sms, oldFormat))
    }
}
