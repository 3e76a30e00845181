/*
 * Holds fixed tag strings, prefixed with the package name, that name keyguard, wake-lock and
 * Wi-Fi-lock holders for the main menu and HTTP service.
 */
package sk.velvilia.spkomunikator

class TagConstants {

    companion object {
        const val MAIN_MENU_KEYGUARD = "sk.velvilia.spkomunikator:tag.MAIN_MENU_KEYGUARD"
        const val MAIN_MENU_WAKELOCK = "sk.velvilia.spkomunikator:tag.MAIN_MENU_WAKELOCK"

        const val HTTP_SERVICE_WAKELOCK = "sk.velvilia.spkomunikator:tag.HTTP_SERVICE_WAKELOCK"
        const val HTTP_SERVICE_WIFILOCK = "sk.velvilia.spkomunikator:tag.HTTP_SERVICE_WIFILOCK"
    }
}
