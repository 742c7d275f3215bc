/*
 * A LiveInfo holding a track title, Float music and drums values, and elapsed milliseconds.
 */
package unnamed

data class Live(
    val trackTitle: String,
    val music: Float,
    val drums: Float,
    val elapsedMs: Double,
) : LiveInfo
