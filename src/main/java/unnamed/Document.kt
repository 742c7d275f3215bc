package unnamed

/**
 * What the mixer knows of one track: positions in samples at [sampleRate], the audible span
 * [startSamples, endSamples), tempo, key, bar starts, loudness and cue points (null when unknown).
 */
class Document(
    val id: Long,
    val title: String,
    val artist: String?,
    val lengthSamples: Long,
    val sampleRate: Int,
    val tempo: Float?,
    val barStarts: LongArray?,
    val key: String?,
    val loudness: Float?,
    val truePeak: Float?,
    val startSamples: Long,
    val endSamples: Long,
    val cueInSamples: Long?,
    val cueOutSamples: Long?,
) {
    val inPointSamples: Long get() = startSamples
    val outPointSamples: Long get() = endSamples

    fun hasTempo(): Boolean = tempo != null && tempo > 0f
    fun hasBarGrid(): Boolean = barStarts != null && barStarts.isNotEmpty()
    fun samplesToSeconds(samples: Long): Double = if (sampleRate > 0) samples.toDouble() / sampleRate else 0.0
    fun framesToSeconds(frames: Long): Double = samplesToSeconds(frames)
    fun clampSamples(value: Long, low: Long, high: Long): Long = if (high < low) low else value.coerceIn(low, high)
}
