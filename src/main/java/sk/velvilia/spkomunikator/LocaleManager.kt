package sk.velvilia.spkomunikator

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

/**
 * Class for managing current user locale (language and region). It encapsulates the locale related
 * deprecated functions into custom ones.
 */
class LocaleManager {
    companion object {

        /**
         * Retrieves current (legacy) system locale. It is deprecated on Android 7 and above.
         * @param config  Object of the system configuration.
         * @return Locale  Locale object describing the current user system locale.
         */
        @Suppress("DEPRECATION")
        private fun getSystemLocaleLegacy(config: Configuration): Locale {
            return config.locale
        }

        /**
         * Retrieves current (multiple languages supporting) system locale.
         * @param config  Object of the system configuration.
         * @return Locale  Locale object describing the current user system locale.
         */
        @TargetApi(Build.VERSION_CODES.N)
        private fun getSystemLocale(config: Configuration): Locale {
            // The first entry is the highest-priority language in the user's list.
            return config.locales[0]
        }

        /**
         * Get application user's locale.
         * @param context  Application context.
         * @return Locale  Locale object describing the current user locale.
         */
        fun getLocale(context: Context): Locale {
            val config = context.resources.configuration
            // @TargetApi only silences lint, so this runtime check is what keeps getSystemLocale
            // off devices below Android 7.
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                getSystemLocale(config)
            else
                getSystemLocaleLegacy(config)
        }
    }
}
