/*
 * Describes one matched video by id, title, channel, duration, bit error rate and offset.
 */
package unnamed

data class Match(
    val videoId: String,
    val title: String,
    val channel: String,
    val durationMs: Long,
    val bitErrorRate: Double,
    val offsetMs: Long,
)
