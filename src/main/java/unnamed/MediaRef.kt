/*
 * Describes an attached image or voice clip by id, kind, byte size, hash and extension, with
 * optional dimensions, duration and inline extras. validate gates a received reference, rejecting
 * it or returning a normalized copy, and the companion helpers decide how a message's text relates
 * to its media.
 */
package unnamed

import kotlinx.serialization.Serializable

@Serializable
data class MediaRef(
    val id: String,
    val kind: String,
    val size: Long,
    val sha256: String,
    val ext: String,
    val w: Int = 0,
    val h: Int = 0,
    val durationMs: Long = 0,
    val thumb: String? = null,
    val wave: String? = null,
    val via: String? = null
) {
    /**
     * Whole seconds as minutes:seconds, minutes not wrapped at an hour: 125000 ms gives 2:05 and
     * 3_600_000 ms gives 60:00.
     */
    fun formatDuration(): String {
        val s = durationMs / 1000L
        return "%d:%02d".format(s / 60, s % 60)
    }

    /**
     * Returns null on the first failed check, else a copy with w and h clamped to 0..20000,
     * duration to 0..3_600_000 ms, and thumb or wave dropped when longer than 4096 or 512
     * characters.
     */
    fun validate(): MediaRef? {
        if (kind != "image" && kind != "voice") return null
        if (size !in 1..16_777_216L) return null      // hard cap 16 MiB
        if (!sha256.matches(sha256Pattern)) return null
        if (ext !in setOf("webp", "jpg", "ogg")) return null
        if (id.isEmpty() || id.length > 64 || id.any { !it.isLetterOrDigit() && it != '-' && it != '_' }) return null
        return copy(
            w = w.coerceIn(0, 20000),
            h = h.coerceIn(0, 20000),
            durationMs = durationMs.coerceIn(0, 3_600_000),
            thumb = thumb?.takeIf { it.length <= 4096 },
            wave = wave?.takeIf { it.length <= 512 }
        )
    }

    companion object {
        /** What a chat shows for a message with media and no text. */
        fun placeholderText(kind: String): String = if (kind == "voice") "Voice message" else "Photo"

        /** A message's text, trimmed; blank, or beside media only the placeholder sent for it, is none. */
        fun cleanMessageText(text: String?, media: MediaRef?): String? =
            text?.trim()?.takeIf { it.isNotEmpty() && (media == null || it != placeholderText(media.kind)) }

        /**
         * Lowercase hex only, so an uppercase digest fails validate.
         */
        private val sha256Pattern = Regex("[0-9a-f]{64}")
    }
}
