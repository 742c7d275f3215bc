package unnamed

/**
 * Normalization and lookup helpers for tracks.
 */
object TitleNormalizer {
    /** Matches strings wrapped entirely in parentheses or brackets. */
    val bracketPattern = Regex("^[(\\[][^)\\]]*[)\\]]$")

    /** Matches music note characters. */
    val musicNotePattern = Regex("[♪♫♬]")

    /**
     * Lowercases the part of [title] before the first dash. Returns `null`
     * for `null` input or a blank result.
     */
    fun normalizeTitle(title: String?): String? = title
        ?.substringBefore('-')
        ?.lowercase()
        ?.takeIf(String::isNotBlank)

    /** Finds the track for [title] of the [generated] kind, or `null`. */
    fun findTrack(tracks: ArrayList<Track2>, title: String?, generated: Boolean): Track2? {
        // title is compared as given, so it must already be normalized. A null title matches
        // nothing.
        title ?: return null
        // The first match in list order wins.
        return tracks.firstOrNull { it.generated == generated && normalizeTitle(it.language) == title }
    }
}
