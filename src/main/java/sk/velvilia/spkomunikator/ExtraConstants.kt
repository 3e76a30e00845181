package sk.velvilia.spkomunikator

/**
 * Intent extra keys. Each feature pairs an ERROR key with a key for its result.
 */
class ExtraConstants {
    companion object {
        const val EXTRA_BARCODE_ERROR = "sk.velvilia.spkomunikator.intent.extra.BARCODE_ERROR"
        const val EXTRA_BARCODE_VALUE = "sk.velvilia.spkomunikator.intent.extra.BARCODE_VALUE"

        const val EXTRA_SPEECH_ERROR = "sk.velvilia.spkomunikator.intent.extra.SPEECH_ERROR"
        const val EXTRA_SPEECH_RESULT = "sk.velvilia.spkomunikator.intent.extra.SPEECH_RESULT"

        const val EXTRA_SIGNATURE_ERROR = "sk.velvilia.spkomunikator.intent.extra.SIGNATURE_ERROR"
        const val EXTRA_SIGNATURE_RESULT = "sk.velvilia.spkomunikator.intent.extra.SIGNATURE_RESULT"

        const val EXTRA_PHOTO_ERROR = "sk.velvilia.spkomunikator.intent.extra.PHOTO_ERROR"
        const val EXTRA_PHOTO_PATH = "sk.velvilia.spkomunikator.intent.extra.PHOTO_PATH"

        const val EXTRA_VIDEO_ERROR = "sk.velvilia.spkomunikator.intent.extra.VIDEO_ERROR"
        const val EXTRA_VIDEO_PATH = "sk.velvilia.spkomunikator.intent.extra.VIDEO_PATH"
        /**
         * The key string is spelled as shown; readers must use it exactly.
         */
        const val EXTRA_MAX_VIDEO_LENGTH = "sk.velvilia.spkomunikator.intent.extra.MAX_VIDEO_LENGTGH"
        const val EXTRA_USE_NATIVE_CAMERA = "sk.velvilia.spkomunikator.intent.extra.USE_NATIVE_CAMERA"

    }
}
