package unnamed

/** Saved snapshot of the playback queue, its position and the podcast queue. */
data class SavedPlaybackState(
    val queueTrackIds: List<String>,
    val currentIndex: Int,
    val positionMs: Long,
    val playWhenReady: Boolean,
    val autoDj: Boolean,
    val savedAtEpochMs: Long,
    val podcastQueue: List<String>,
)
