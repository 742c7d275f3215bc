package unnamed

/** A YouTube video found by a search or a mix: id, title, channel, length and views if known. */
data class CandidateInfo(
    @JvmField val id: String,
    val title: String,
    val channel: String,
    val durationMs: Long,
    val viewCount: Long?,
)
