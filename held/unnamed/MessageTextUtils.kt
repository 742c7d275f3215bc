package unnamed

import kotlinx.serialization.KSerializer

object MessageTextUtils {
    /** Placeholder text shown for a media message of the given kind. */
    fun placeholderText(kind: String): String = when (kind) {
        "voice" -> "🎤 Voice message (update Myrrow to hear it)"
        else -> "📷 Photo (update Myrrow to see it)"
    }

    /**
     * Returns the trimmed text, or null when it is empty after trimming or
     * equals the placeholder text for the attached media.
     */
    fun cleanMessageText(text: String?, media: MediaRef?): String? {
        val trimmed = text?.trim()
        // Null or whitespace-only text yields null.
        if (trimmed.isNullOrEmpty()) return null
        // Without media there is no placeholder, so any non-empty text is kept.
        val placeholder = media?.let { placeholderText(it.kind) }
        // Text that only repeats its media's placeholder is dropped; any kind but "voice" uses the
        // photo text.
        if (trimmed == placeholder) return null
        return trimmed
    }

    fun serializer(): KSerializer<MediaRef> = MediaRefSerializer
}
