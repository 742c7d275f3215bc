/*
 * Immutable snapshot of playback state, covering the track, its timing, speed, buffering, error
 * and an optional podcast key.
 */
package unnamed

data class NowPlaying(
    val trackId: Long?,
    val title: String,
    val artist: String,
    val isPlaying: Boolean,
    val positionMs: Long,
    val durationMs: Long,
    val artworkUri: String?,
    val podcastKey: String?,
    val isBuffering: Boolean,
    val speed: Float,
    val error: String?,
    val contentHash: String?,
) {
    val hasPodcastKey get() = podcastKey != null

    companion object {
        /**
         * Starting value with no track: null ids, empty strings, zero times, not playing and a
         * speed of 1.0.
         */
        val EMPTY = NowPlaying(
            trackId = null,
            title = "",
            artist = "",
            isPlaying = false,
            positionMs = 0L,
            durationMs = 0L,
            artworkUri = null,
            podcastKey = null,
            isBuffering = false,
            speed = 1.0f,
            error = null,
            contentHash = null,
        )
    }
}
