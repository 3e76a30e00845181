package sk.velvilia.spkomunikator.stubs

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.pm.PackageManager
import android.telephony.SmsManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stand-in for the phone's SMS radio: a Robolectric shadow of SmsManager (robolectric.properties).
 * It divides a text into parts as the network does (160 characters, 153 per part of a longer
 * text; 70 and 67 when the text is not plain ASCII) and reports every part through its sent
 * PendingIntent with the result code of the system property spk.smsResult (default RESULT_OK,
 * e.g. 1 for RESULT_ERROR_GENERIC_FAILURE; "1,-1" gives each part its code, the last one repeats).
 * Like the phone, it refuses an app without SEND_SMS.
 */
@Implements(SmsManager::class)
class SmsRadio {

    @Implementation
    protected fun divideMessage(text: String): ArrayList<String> {
        val single = if (text.all { it.code < 128 }) 160 else 70
        return ArrayList(if (text.length <= single) listOf(text) else text.chunked(single - if (single == 160) 7 else 3))
    }

    @Implementation
    protected fun sendMultipartTextMessage(destinationAddress: String, scAddress: String?, parts: ArrayList<String>,
                                           sentIntents: ArrayList<PendingIntent>?, deliveryIntents: ArrayList<PendingIntent>?) {
        val app = RuntimeEnvironment.getApplication()
        if (app.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            throw SecurityException("Sending SMS message: the app does not have android.permission.SEND_SMS.")
        }
        val resultCodes = System.getProperty("spk.smsResult", "${Activity.RESULT_OK}").split(",").map { it.trim().toInt() }
        sentIntents?.forEachIndexed { part, sent -> sent.send(app, resultCodes[minOf(part, resultCodes.lastIndex)], null) }
    }
}
