/*
 * Represents one text message with its number, body and delivery state, sends it through the
 * platform SMS manager and converts it to and from JSON in two key layouts. The expected order is
 * send, then waitForResponse. send registers a broadcast receiver and records how many parts were
 * queued. The receiver counts each sent-status broadcast it gets, and waitForResponse polls that
 * count. Each path that reaches finalizeSms unregisters the receiver there and raises smsSent with
 * this instance.
 */
package sk.velvilia.spkomunikator

import android.app.Activity
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.telephony.SmsManager
import android.util.Log
import java.util.Date
import java.util.concurrent.TimeoutException
import kotlin.random.Random
import org.json.JSONException
import org.json.JSONObject

class Sms(private val callerServiceContext: Context) {
    enum class SmsState(val state: Int) {
        INVALID(1),
        OUTBOX(2),
        SENT(3),
        FAILED(4);

        companion object {
            /**
             * Maps a stored integer to a state; any value outside 1 to 3, such as 0 or 7, falls to
             * FAILED.
             */
            fun getEnumValue(value: Int): SmsState {
                return when (value) {
                    1 -> INVALID
                    2 -> OUTBOX
                    3 -> SENT
                    else -> FAILED
                }
            }

            /**
             * Inverse of getEnumValue, returning the numbers the constants declare, so a state
             * round-trips unchanged through JSON.
             */
            fun getIntValue(value: SmsState): Int {
                return when (value) {
                    INVALID -> 1
                    OUTBOX -> 2
                    SENT -> 3
                    else -> 4
                }
            }
        }
    }

    /**
     * Raised by finalizeSms at the end of a send attempt, whether it ended in success, failure,
     * timeout or an exception.
     */
    val smsSent: Event<Sms> = Event<Sms>()
    /**
     * Used as the request code of every sent PendingIntent, so send requires it to be non-null.
     */
    var id: Int? = 0
    var message: String? = null
    var number: String? = null
    var state: SmsState? = null
    var statusMessage: String? = null
    // Written by the receiver on the main thread and polled by waitForResponse on another.
    @Volatile var toSend = 0
    @Volatile var sent = 0
    private val smsSendingBroadcastReceiver = SmsSendingBroadcastReceiver()

    /**
     * Splits the body into parts, attaches one sent-status PendingIntent per part and hands them
     * all to the SMS manager in one call. Any exception finalizes the message with the exception
     * text and is rethrown as PermissionNotGrantedException; the receiver is already unregistered
     * at that point.
     */
    fun send() {
        //register receiver
        callerServiceContext.registerReceiver(
            smsSendingBroadcastReceiver,
            IntentFilter(pendingIntentSmsSent)
        )

        //create the sms manager and send a message
        val sm = SmsManager.getDefault()
        try {
            val partedMessage = sm.divideMessage(message)
            val sentPendingIntents = ArrayList<PendingIntent>()

            // Every part gets a PendingIntent with the same request code and action, so each
            // part's status arrives as the same SMS_SENT broadcast; a three-part message yields
            // three broadcasts.
            for (i in 1..partedMessage.count())
                sentPendingIntents.add(
                    PendingIntent.getBroadcast(
                        callerServiceContext,
                        id!!,
                        Intent(pendingIntentSmsSent), 0
                    )
                )

            // Set before sending so waitForResponse knows how many broadcasts to expect; a body
            // split into 3 parts needs sent to reach 3.
            toSend = partedMessage.size
            sm.sendMultipartTextMessage(number, null, partedMessage, sentPendingIntents, null)
        } catch (ex: Exception) {
            Log.e(
                "Exception",
                ex.message
            )
            finalizeSms(ex.message!!)
            throw PermissionNotGrantedException(ex.message!!)
        }
    }

    /**
     * Blocks the calling thread, checking once per second whether every part has reported. If 10
     * checks pass without that, for example with 2 of 3 parts reported, the message is finalized
     * with a timeout status and TimeoutException is thrown; otherwise finalizeSms runs with the
     * state the receiver set.
     */
    fun waitForResponse() {
        var spentMillis = 0L
        while (sent != toSend) {
            Thread.sleep(1000)
            spentMillis += 1000
            if (spentMillis >= 10000) {
                finalizeSms("Nepodarilo sa získať stav sms v požadovanom čase 10 sekúnd.")
                throw TimeoutException("Nepodarilo sa získať stav sms v požadovanom čase 10 sekúnd.")
            }
        }

        finalizeSms()
    }

    private inner class SmsSendingBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A failure is kept: a later part's RESULT_OK does not overwrite it. A later failure
            // replaces the status message. Any code other than RESULT_OK counts as failed.
            when (resultCode) {
                SmsManager.RESULT_ERROR_GENERIC_FAILURE -> {
                    state = SmsState.FAILED
                    statusMessage = "Neznáma chyba."
                }
                SmsManager.RESULT_ERROR_RADIO_OFF -> {
                    state = SmsState.FAILED
                    statusMessage = "Telefón má vypnuté mobilné pripojenie."
                }
                SmsManager.RESULT_ERROR_NULL_PDU -> {
                    state = SmsState.FAILED
                    statusMessage = "Chyba pri odosielaní SMS, nebolo poskytnuté PDU."
                }
                SmsManager.RESULT_ERROR_NO_SERVICE -> {
                    state = SmsState.FAILED
                    statusMessage = "Mobilná sieť nie je dostupná."
                }
                // Example: results OK, NO_SERVICE, OK leave the state FAILED with the no-network
                // message, because the third OK sees sent at 2 and state FAILED.
                Activity.RESULT_OK -> if (sent == 0 || state == SmsState.SENT) {
                    state = SmsState.SENT
                    statusMessage = "Správa bola úspešne odoslaná."
                }
                else -> {
                    state = SmsState.FAILED
                    statusMessage = "Neznáma chyba."
                }
            }

            // Counted for every code, failures included, so waitForResponse stops once all parts
            // have answered, whatever the outcome.
            sent += 1
        }
    }

    /**
     * Replaces statusMessage only when a message is given, so a normal finish keeps the one the
     * receiver set. Because it unregisters the receiver, it should run once per send.
     */
    private fun finalizeSms(msg: String? = null) {
        if (msg != null) {
            statusMessage = msg
        }

        callerServiceContext.unregisterReceiver(smsSendingBroadcastReceiver)
        smsSent(this)
    }

    companion object {
        private const val pendingIntentSmsSent = "SMS_SENT"
        /**
         * Text that is not valid JSON throws from the JSONObject constructor, outside the try in
         * fromJsonObject, rather than returning null.
         */
        fun fromJsonString(callerService: Context, jsonString: String, oldFormat: Boolean = false): Sms? {
            return fromJsonObject(callerService, JSONObject(jsonString), oldFormat)
        }

        /**
         * Reads state, message and number under the old keys or the current ones; a missing or
         * mistyped key prints the stack trace and returns null. The id is not read from JSON.
         */
        fun fromJsonObject(callerService: Context, json: JSONObject, oldFormat: Boolean = false): Sms? {
            var parsedSms = Sms(callerService)
            try {
                if (oldFormat) {
                    parsedSms.state = SmsState.getEnumValue(json.getInt("messageState"))
                    parsedSms.message = json.getString("body")
                    parsedSms.number = json.getString("mobileNumber")

                } else {
                    parsedSms.state = SmsState.getEnumValue(json.getInt("state"))
                    parsedSms.message = json.getString("message")
                    parsedSms.number = json.getString("number")
                }

                //assign id
                if (parsedSms.id == null || parsedSms.id == 0) {
                    parsedSms.id = Random(Date().getTime()).nextInt()
                }
                return parsedSms
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        }

        fun toJsonString(sms: Sms, oldFormat: Boolean = false): String {
            return toJsonObject(sms, oldFormat).toString()
        }

        /**
         * Writes id and statusMessage under the same keys in both layouts; only the state, message
         * and number keys differ. state must be set, or the non-null assertion throws.
         */
        fun toJsonObject(sms: Sms, oldFormat: Boolean = false): JSONObject {
            val jsonSms = JSONObject()

            if (oldFormat) {
                jsonSms.put("id", sms.id)
                jsonSms.put("messageState", SmsState.getIntValue(sms.state!!))
                jsonSms.put("body", sms.message)
                jsonSms.put("mobileNumber", sms.number)
                jsonSms.put("statusMessage", sms.statusMessage)

            } else {
                jsonSms.put("id", sms.id)
                jsonSms.put("state", SmsState.getIntValue(sms.state!!))
                jsonSms.put("message", sms.message)
                jsonSms.put("number", sms.number)
                jsonSms.put("statusMessage", sms.statusMessage)
            }

            return jsonSms
        }
    }
}
