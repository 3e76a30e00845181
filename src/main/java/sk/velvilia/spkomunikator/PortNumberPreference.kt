package sk.velvilia.spkomunikator

import android.content.Context
import android.util.AttributeSet
import android.widget.Toast
import androidx.preference.EditTextPreference

/**
 * Custom class that represents Port Number Preference.
 */
class PortNumberPreference : EditTextPreference {

    /**
     * Stores the port number.
     */
    private var mInteger: Int? = null
    /**
     * Application context.
     */
    private var mContext: Context

    /**
     * The three constructors match EditTextPreference's so the preference can be inflated from
     * XML; the context is kept for the Toast.
     */
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) :
            super(context, attrs, defStyle) {
        // Store app context
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Store app context
        mContext = context
    }

    constructor(context: Context) : super(context) {
        // Store app context
        mContext = context
    }

    /**
     * Store port number as string after it has been validated to be a number above
     * 1023 and below 65536; otherwise the default port is stored.
     */
    override fun setText(text: String?) {
        // The blocking state is read before the change so dependents are notified only when it
        // actually flips.
        val wasBlocking = shouldDisableDependents()
        mInteger = text?.toIntOrNull()
        // For example, 1024 and 65535 are kept, while 1023, 65536, negative numbers and
        // non-numeric text are replaced by 8080.
        val isValid = mInteger?.let {
            1023 < it && 65536 > it
        } ?: false
        if (!isValid) {
            // Number is invalid
            Toast.makeText(mContext,
                    mContext.resources.getText(R.string.pref_connection_server_portNumber_invalidMessage),
                    Toast.LENGTH_SHORT).show()
            // Set default port number
            mInteger = 8080
        }
        // The validated number is persisted, never the raw text, so stored values always parse as
        // integers.
        persistString(mInteger.toString())
        val isBlocking = shouldDisableDependents()
        if (isBlocking != wasBlocking) {
            notifyDependencyChange(isBlocking)
        }
    }

    /**
     * Retrieve port number as string.
     */
    override fun getText(): String {
        // Before any setText, 8080 is reported, the same fallback HttpService uses for the port.
        return mInteger?.toString() ?: "8080"
    }
}
