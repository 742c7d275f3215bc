package unnamed

/** The radio's source of songs like a seed video: the seed's related videos on YouTube. */
class SongFetcher(private val youtube: YouTubeResolver) {
    /** Throws when the seed gives no list, so RadioPlaylistLoader logs the failure and tries again. */
    suspend fun fetch(seed: String): List<CandidateInfo> =
        youtube.fetchVideoList(seed) ?: throw IllegalStateException("no related videos for $seed")
}
