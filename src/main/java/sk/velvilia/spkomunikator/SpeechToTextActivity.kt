/*
 * Lets the user dictate text by repeatedly launching the system speech recognizer and appending
 * each recognized phrase to an on-screen text view. The record button and onActivityResult form a
 * loop through the request code REQUEST_SPEECH. The accept button returns the collected text as
 * EXTRA_SPEECH_RESULT with RESULT_OK, while cancel closes the screen without setting a result.
 */
package sk.velvilia.spkomunikator

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.speech.RecognizerIntent
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale

class SpeechToTextActivity : AppCompatActivity() {

    private lateinit var mCancelButton: FloatingActionButton
    private lateinit var mRecordButton: FloatingActionButton
    private lateinit var mAcceptButton: FloatingActionButton
    private lateinit var mRecordedAudioTextView: TextView

    /**
     * SpeechToTextActivity methods
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech_to_text)


        this.mRecordedAudioTextView =
            findViewById(R.id.activity_speechToText_textView_recordedAudio)

        this.mCancelButton = findViewById(R.id.activity_speechToText_button_cancel)
        this.mCancelButton.setOnClickListener {
            finish()
        }

        this.mRecordButton = this.findViewById(R.id.activity_speechToText_button_record)
        this.mRecordButton.setOnClickListener {
            promptSpeechInput()
        }

        this.mAcceptButton = findViewById(R.id.activity_speechToText_button_accept)
        this.mAcceptButton.setOnClickListener {
            // Create a return intent result
            val text: CharSequence = mRecordedAudioTextView.text
            val intent: Intent = Intent()
            intent.putExtra(ExtraConstants.EXTRA_SPEECH_RESULT, text)

            // Determine where to return the intent
            if (parent == null) {
                setResult(RESULT_OK, intent)
            } else {
                parent.setResult(RESULT_OK, intent)
            }

            // Close the current activity
            finish()
        }
    }

    /**
     * Receiving speech input
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // resultCode is not checked; only the presence of data and of a results list decides
        // whether text is appended.
        when (requestCode) {
            // Must match the request code in promptSpeechInput. Only the top-ranked result is
            // kept, followed by a space so the next phrase stays separate. A return without data
            // leaves the text unchanged.
            RequestConstants.REQUEST_SPEECH -> if (data != null) {
                val result: ArrayList<String>? = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS
                )

                if (result != null) {
                    // Example: with the view showing "call mom " and results ["now", "no"], the
                    // view becomes "call mom now ".
                    val partialResult = "${mRecordedAudioTextView.text}${result[0]} "
                    mRecordedAudioTextView.text = partialResult
                    return
                }
            }
            else -> {
                // Any other request code goes to the default handling.
                super.onActivityResult(requestCode, resultCode, data)
                return
            }
        }
    }

    /**
     * Showing google speech input dialog
     */
    private fun promptSpeechInput() {
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // The device locale as a BCP 47 tag, for example sk-SK, selects the recognition language.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
        // Start the activity and let the user speak
        intent.putExtra(
            RecognizerIntent.EXTRA_PROMPT,
            getString(R.string.activity_speechToText_text_prompt)
        )
        try {
            // Thrown when no installed app handles ACTION_RECOGNIZE_SPEECH; the user then sees a
            // short notice and the text stays unchanged.
            startActivityForResult(intent, RequestConstants.REQUEST_SPEECH)
        } catch (a: ActivityNotFoundException) {
            Toast.makeText(
                applicationContext,
                getString(R.string.activity_speechToText_error_notSupported),
                Toast.LENGTH_SHORT
            ).show()
        }
    }
}
