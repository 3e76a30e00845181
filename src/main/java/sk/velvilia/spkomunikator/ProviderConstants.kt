package sk.velvilia.spkomunikator

/**
 * Class containing the used provider constants.
 */
class ProviderConstants {
    /**
     * Must match the FileProvider authority declared in the manifest, or
     * FileProvider.getUriForFile throws.
     */
    companion object {

        /**
         * FileProvider authority.
         */
        const val PROVIDER_FILES = "sk.velvilia.spkomunikator.provider.FILES"

    }
}
