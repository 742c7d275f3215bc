package unnamed

/**
 * A line of text with the segment, speaker and voice it belongs to.
 */
data class SpokenLine(
    val speaker: String,
    val segmentIndex: Int,
    val voiceIndex: Int,
    val text: String,
    val spoken: String,
) {
    /**
     * Mixes segmentIndex first, then speaker, voiceIndex, text and spoken; all five fields equals
     * compares are covered, so equal lines hash equal.
     */
    override fun hashCode(): Int {
        var result = segmentIndex.hashCode()
        result = result * 31 + speaker.hashCode()
        result = result * 31 + voiceIndex.hashCode()
        result = result * 31 + text.hashCode()
        return result * 31 + spoken.hashCode()
    }

    override fun toString(): String =
        "SpokenLine(segmentIndex=$segmentIndex, speaker=$speaker, voiceIndex=$voiceIndex, text=$text, spoken=$spoken)"
}
