package unnamed

/** A single line of dialogue with a voice. */
data class VoicedLine(
    val text: String,
    val voiceIndex: Int,
    val turn: Int
) {
    /**
     * Uses voice index 0 and turn 0.
     */
    constructor(text: String) : this(text, 0, 0)
}
