package unnamed

/** A Piper (VITS) engine choice: model size, and whether it speaks with the extra Ryan and Lessac voices. */
class CodecEntry(@JvmField val id: String, @JvmField val title: String, @JvmField val kind: CodecKind, @JvmField val flag: Boolean) {
    val voiceSource: CodecKind get() = kind

    /** How long loading its voice files may take. */
    @JvmField val loadTimeoutMs = 60_000L

    fun needsExtraVoices(): Boolean = flag

    companion object {
        @JvmField
        val all = listOf(
            CodecEntry("dyla:piper-amy", "Piper Amy · low", CodecKind.Low, false),
            CodecEntry("dyla:piper-amy-medium", "Piper Amy · medium", CodecKind.Medium, false),
            CodecEntry("dyla:piper-duo", "Piper hosts · low", CodecKind.Low, true),
            CodecEntry("dyla:piper-duo-medium", "Piper hosts · medium", CodecKind.Medium, true),
        )

        @JvmStatic
        fun findByName(name: String?): CodecEntry? = all.find { it.id == name }
    }
}
