/*
 * Finds a video match for a local track by looking the track up by hash and passing its metadata,
 * plus a lazy fingerprint, to MatchCache. A shared-preferences switch can turn the lookup off, and
 * a companion function turns a found match into a media item.
 */
package unnamed

import android.content.Context
import java.io.File
import unnamed.Match as VideoMatch

class YoutubeResolver(
    private val service: Context,
    val repository: MatchCache,
    private val source: TrackStore
) {

    /**
     * Reads the preference on every access; when the key is unset, the lookup counts as enabled.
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
        // Example: "yt:abcdefghijk" has 11 characters after the prefix and returns null, while
        // "yt:abc" goes on to the hash lookup.
        if (videoId != null) return null

        val candidate = source.findByHash(mediaId) ?: return null
        val original = LocalSong(
            candidate.durationMs, candidate.title, candidate.artist, candidate.album
        )
        // The lambda reads the file only if resolveMatch invokes it. A non-null match is paired
        // with the stored track.
        return repository.resolveMatch(mediaId, original) {
            repository.fingerprinter.fingerprint(File(candidate.filePath))
        }?.let { Pair(candidate, it) }
    }

    companion object {
        /**
         * Takes the id and duration from the match, and the title and artist from the stored
         * track.
         */
        fun toResult(epi: EpisodeDto, match: VideoMatch) =
            buildMediaItem(match.videoId, epi.title, epi.artist, match.durationMs)
    }
}
