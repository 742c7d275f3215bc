/*
 * Backs up and restores the library part: favourite track IDs, favourite URLs and playlist
 * sources, stored as library.json in a given directory. write reads the current favourites and
 * playlists and leaves out YouTube hosts. It adds entries read from keyedLoader under the YouTube
 * source keys, and URLs kept in SharedPreferences from an earlier restore. restore decodes the
 * file, adds the track IDs and matches URLs to tracks through syncFavorites, whose unmatched URLs
 * become that stored set.
 */
package unnamed

import android.content.Context
import android.net.Uri
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import unnamed.PlaylistSync as PlaybackSyncer

class FavoritesRepository(
    private val context: Context,
    private val playbackSyncer: PlaybackSyncer,
    private val trackStore: TrackStore,
    private val keyedLoader: KeyedLoader,
    private val settingsRepository: SettingsRepository,
    private val playlistStore: PlaylistStore,
) : BackupPart {
    private val prefs = context.getSharedPreferences("dyla_backup_pending", Context.MODE_PRIVATE)

    override val name = "library"

    /**
     * Returns how many URLs matched a track. The stored pending set is replaced, not extended: for
     * {a, b} with only a found, a's ID is added, {b} is stored and 1 is returned.
     */
    suspend fun syncFavorites(urls: Set<String>): Int {
        val ids = arrayListOf<Long>()
        val pending = hashSetOf<String>()
        for (url in urls) {
            val episode = trackStore.findByPath(url)
            if (episode != null) {
                ids.add(episode.id)
            } else {
                pending.add(url)
            }
        }
        // Only IDs of tracks found by path are added to the favourites. Unmatched URLs go to the
        // pending set instead.
        settingsRepository.addTrackIds(ids)
        prefs.edit().putStringSet("favorites", pending).apply()
        return ids.size
    }

    override suspend fun write(dir: File) {
        withContext(Dispatchers.IO) {
            val episodes = settingsRepository.allFavoriteEpisodes.first()
            val episodeIds = settingsRepository.currentTrackIds.toSet()
            // Keeps URLs of episodes whose source is not "local" and drops null URLs and YouTube
            // hosts. The set union below removes duplicates, and sorting gives the file a fixed
            // order.
            val localDirectUrls = episodes
                .filter { it.source != "local" }
                .mapNotNull { it.url }
                .filter { !isYoutubeUrl(it) }
                .toSet()
            val allDirectUrls = (localDirectUrls + pendingUrls()).sorted()

            val playlists = playlistStore.playlists.first()
            val directPlaylistUrls = playlists
                .mapNotNull { playlist ->
                    val url = playlist.sourceUrl ?: return@mapNotNull null
                    if (isYoutubeUrl(url)) return@mapNotNull null
                    PlaylistBackup(
                        id    = playlist.id,
                        name  = playlist.name,
                        icon  = playlist.icon,
                        url   = url,
                    )
                }

            val youtubePlaylistUrls = buildList {
                for (source in keyedLoader.getEntriesAll(*youtubeSourceKeys.toTypedArray())) {
                    // Entries without a string name or url are skipped, and non-string seenIds
                    // elements are dropped.
                    val name    = (source["name"]              as? String) ?: continue
                    val url     = (source["url"]               as? String) ?: continue
                    val seenIds = (source["seenIds"]           as? List<*>)?.filterIsInstance<String>() ?: emptyList()
                    val radioId = (source["radioSeedVideoId"]  as? String) ?: return@buildList
                    add(PlaylistBackup(
                        id    = "dyla_youtube_video",
                        name  = name,
                        icon  = "fa-brands fa-youtube",
                        url   = "yt:$radioId",
                        seenIds = seenIds.takeIf { it.isNotEmpty() }
                    ))
                }
            }

            // Empty URL and playlist lists are written as null.
            val content = json.encodeToString(
                LibraryBackup(
                    favoriteEpisodeIds = episodeIds,
                    favoriteUrls = allDirectUrls.ifEmpty { null },
                    playlists = (directPlaylistUrls + youtubePlaylistUrls).ifEmpty { null },
                )
            )
            File(dir, "library.json").writeText(content)
        }
    }

    override suspend fun restore(dir: File): String? {
        return withContext(Dispatchers.IO) {
            restoreFromFile(File(dir, "library.json"))
        }
    }

    /**
     * Unknown keys in a backup are ignored instead of failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    /** Favourite URLs that matched no track when they were restored, kept for the next backup. */
    private fun pendingUrls(): Set<String> = prefs.getStringSet("favorites", emptySet()) ?: emptySet()

    private fun isYoutubeUrl(url: String): Boolean {
        // Only the host counts, lowercased: m.youtube.com and YouTube.com match, notyoutube.com
        // does not, and a URL without a host, such as yt:abc, is not counted as YouTube.
        val host = Uri.parse(url).host?.lowercase() ?: return false
        return host == "youtu.be" || host == "youtube.com" || host.endsWith(".youtube.com")
    }

    /** Restores the favourite tracks and URLs of a library backup; returns a summary, or null when it has none. */
    private suspend fun restoreFromFile(file: File): String? {
        if (!file.isFile) return null
        // Malformed JSON throws here, and the error reaches the caller of restore.
        val backup = json.decodeFromString<LibraryBackup>(file.readText())
        settingsRepository.addTrackIds(backup.favoriteEpisodeIds.toList())
        val urls = backup.favoriteUrls.orEmpty().toSet()
        val total = backup.favoriteEpisodeIds.size + urls.size
        if (total == 0) return null
        // syncFavorites runs only when there are URLs, so a backup without URLs leaves the stored
        // pending set untouched. With 3 IDs and URLs {a, b} where one matches, matched is 4 and
        // total is 5, giving "4 of 5 favourites".
        val matched = backup.favoriteEpisodeIds.size + if (urls.isEmpty()) 0 else syncFavorites(urls)
        return "$matched of $total favourite${if (total == 1) "" else "s"}"
    }

    companion object {
        @JvmField
        val youtubeSourceKeys = listOf(
            "dyla_youtube_video",
            "dyla_youtube_radio",
            "dyla_co_youtube"
        )

        @JvmStatic
        fun readTextIfExists(targetDir: File, name: String): String? =
            File(targetDir, name).takeIf { it.exists() }?.readText()
    }
}
