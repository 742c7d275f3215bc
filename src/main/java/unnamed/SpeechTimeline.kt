package unnamed

/**
 * Where speech pieces end: [ends] are cumulative end frames (piece plus its trailing silence),
 * [silences] the silent frames after each piece, [markers] the line each piece belongs to.
 */
class SpeechTimeline(
    @JvmField val ends: LongArray,
    @JvmField val silences: IntArray,
    @JvmField val markers: IntArray,
) {
    val totalFrames: Long get() = ends.lastOrNull() ?: 0L
}
