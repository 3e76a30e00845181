package sk.velvilia.spkomunikator

import android.os.Build
import android.text.Html
import android.text.Spanned

class Helpers {
    companion object {
        fun getSpannedText(text: String): Spanned {
            // FROM_HTML_MODE_COMPACT needs API 24. Older releases use the deprecated one-argument
            // overload.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT)
            else
                @Suppress("DEPRECATION")
                Html.fromHtml(text)
        }
    }
}
