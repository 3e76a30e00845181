package sk.velvilia.spkomunikator

class ChannelConstants {
    companion object {
        /**
         * Identifier of the HTTP server channel; lookups must use this exact string.
         */
        const val CHANNEL_HTTP_SERVER = "sk.velvilia.spkomunikator.channel.HTTP_SERVER"
    }
}
