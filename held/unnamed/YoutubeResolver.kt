package unnamed

import android.content.Context

import com.garmetix.playback.DylaPlaybackService

class YoutubeResolver(
    private val service: DylaPlaybackService,
    private val repository: MatchCache,
    private val source: TrackStore
) {

    /**
     * Reads as enabled when the "on" key has never been written.
     */
    val isEnabled: Boolean
        get() = service.getSharedPreferences("dyla_co_youtube", Context.MODE_PRIVATE)
            .getBoolean("on", true)

    suspend fun resolveYoutube(mediaId: String): Pair<EpisodeDto, VideoMatch>? {
        if (!isEnabled) return null

        // Ids that already carry an 11-character YouTube video id need no lookup.
        val videoId = mediaId.takeIf { it.startsWith("yt:") }
            ?.substringAfter("yt:")
            ?.takeIf { id -> id.length == 11 }
        // A yt: id with exactly 11 characters after the prefix returns null here; any other yt: id
        // goes on to the path lookup.
        if (videoId != null) return null

        val candidate = source.findByPath(mediaId) ?: return null
        val original = LocalSong(
            candidate.id, candidate.title, candidate.artist, candidate.duration
        )
        // A null match gives null overall; otherwise the stored track is paired with its match.
        return repository.resolveMatch(mediaId, original) {
            fetchYouTube(candidate.artist, candidate.title, candidate.duration)
        }?.let { Pair(candidate, it) }
    }

    companion object {
        fun toResult(epi: EpisodeDto, match: VideoMatch) =
            GameRules.buildTrack(match.videoId, epi.title, epi.artist, match.durationMs)
    }
}
