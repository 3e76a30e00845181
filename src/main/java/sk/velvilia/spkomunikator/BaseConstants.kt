package sk.velvilia.spkomunikator

class BaseConstants {
    companion object {
        /**
         * Fixed integer id for the HTTP service; keep it distinct from other ids used alongside
         * it.
         */
        const val HTTP_SERVICE_ID = 200998
    }
}
