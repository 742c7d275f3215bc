package unnamed

/** The bundled Kokoro voices, by engine id. */
enum class VoiceQuality(@JvmField val key: String, @JvmField val title: String, @JvmField val loadTimeoutMs: Long) {
    Compact7M("dyla:koko-7m", "Kokoro 7M", 20_000L),
    Quality82M("dyla:kokoro-82m", "Kokoro 82M", 45_000L);

    val displayName: String get() = title

    companion object {
        @JvmStatic
        fun findByKey(key: String?): VoiceQuality? = entries.find { it.key == key }

        @JvmStatic
        fun fromId(id: String?): VoiceQuality? = findByKey(id)
    }
}
