package unnamed

/** One spoken part of a radio break: who speaks, what is said, and which voice reads it. */
data class RadioBreakSegment(
    val speaker: String,
    val text: String,
    val voiceIndex: Int,
)
