/*
 * Maps podcast episode rows to EpisodeKey records and back, reading and writing through the
 * database loader. Two observed queries expose the follow and episode tables as mapped flows, and
 * observeEpisodes builds a third for a chosen key list. saveEpisode merges incoming metadata with
 * the stored row. savePosition and setDownloadedHash change fields of an existing row.
 * getCachedFile turns a row's content hash into a file on disk by way of the track store.
 */
package unnamed

import com.garmetix.plugin.api.PodcastEpisode
import java.io.File
import kotlinx.coroutines.coroutineScope
import unnamed.KeyJoiner as Checks3
import unnamed.PodcastEpisodeStates as Flow4
import unnamed.PodcastEpisodesQuery as DatabaseQuery
import unnamed.PodcastListQuery as MultiActionFunction
import unnamed.PodcastRowsFlow as RowMappingFlow
import unnamed.PodcastSql as Updater

class EpisodeRepository(
    val database: KeyedLoader,
    private val api: TrackStore,
    val settings: PodcastRepository,
) {

    /**
     * Observes the podcast_follow table; the trailing 0 marks this flow apart from episodeQuery,
     * which passes 1.
     */
    val followQuery = RowMappingFlow<List<PluginPodcastShow>>(
        database.client.observe(false, arrayOf("podcast_follow"), MultiActionFunction(19)),
        this,
        0,
    )

    val episodeQuery = RowMappingFlow<List<Pair<EpisodeKey, Long>>>(
        database.client.observe(false, arrayOf("podcast_episode"), MultiActionFunction(20)),
        this,
        1,
    )

    /**
     * showKey is stored as "pluginId:showId" by saveEpisode, so the text after the first colon
     * gives the show id back. Duration is cut to whole seconds: 90500 ms gives 90, while 400 ms
     * gives 0, which becomes null.
     */
    fun toEpisodeRecord(row: PodcastEpisodeEntity): EpisodeKey {
        val episode = PodcastEpisode(
            id = row.episodeId,
            showId = row.showKey.substringAfter(':'),
            showTitle = row.showTitle,
            title = row.title,
            audioUrl = row.audioUrl,
            artworkUrl = row.artworkUrl,
            durationSec = (row.durationMs / 1000L).toInt().takeIf { it > 0 },
            publishedAtMs = row.publishedAtMs,
        )
        return EpisodeKey(pluginId = row.pluginId, info = episode)
    }

    /**
     * Returns null when no row exists for the key.
     */
    suspend fun loadEpisode(episodeKey: String): EpisodeKey? =
        database.load(episodeKey)?.let(::toEpisodeRecord)

    suspend fun fetchInScope(i: Int): Result<Any?> = coroutineScope { FetchAndMergeLoader(database, this@EpisodeRepository).load(i) }

    /**
     * Returns null at the first missing link: no row, no content hash, no matching track, no track
     * path, or a file that is absent, not a regular file, or empty.
     */
    suspend fun getCachedFile(episodeKey: String): File? {
        val row = database.load(episodeKey) ?: return null
        val hash = row.contentHash ?: return null
        val track = api.findByPath(hash) ?: return null
        val path = track.path ?: return null
        val file = File(path)
        return if (file.isFile && file.length() > 0L) file else null
    }

    suspend fun saveEpisode(key: EpisodeKey) {
        // Playback fields (position, finished, last played, content hash) are always copied from
        // the stored row, so re-saving metadata never resets progress or loses the downloaded file
        // link. A durationSec of 90 is stored as 90000 ms.
        val k = key.key
        val existing = database.load(k)
        val record = key.info
        // Fields missing from the incoming episode keep the stored row's values.
        val entity = PodcastEpisodeEntity(
            key = k,
            pluginId = key.pluginId,
            episodeId = record.id,
            showKey = Checks3.join(key.pluginId, ":", record.showId),
            showTitle = record.showTitle,
            title = record.title,
            audioUrl = record.audioUrl,
            artworkUrl = record.artworkUrl ?: existing?.artworkUrl,
            durationMs = record.durationSec?.times(1000L) ?: existing?.durationMs ?: 0L,
            publishedAtMs = record.publishedAtMs ?: existing?.publishedAtMs,
            positionMs = existing?.positionMs ?: 0L,
            finished = existing?.finished ?: false,
            lastPlayedAtMs = existing?.lastPlayedAtMs,
            contentHash = existing?.contentHash,
        )
        // The existing row is read before this transaction opens, so the merge and the insert are
        // not one atomic step.
        database.client.withTransaction(false, true) {
            database.insert(it, entity)
        }
    }

    suspend fun setDownloadedHash(hash: String?, episodeKey: String) {
        ContextResolver.runOnDatabase(database.client, false, true, ContentHashUpdate(hash, episodeKey))
    }

    /**
     * Returns the stored position in ms, or 0 when the row is missing or marked finished.
     */
    suspend fun getCachedBytes(episodeKey: String): Long {
        val row = database.load(episodeKey)
        return row?.takeIf { !it.finished }?.positionMs ?: 0L
    }

    // play:
    /** Stores where the episode stopped (Continue Listening and the next play start there). */
    suspend fun savePosition(episodeKey: String, positionMs: Long, finished: Boolean) {
        // The UPDATE touches only an existing row; for an unknown key nothing is written. finished
        // is stored as 1 or 0, and last_played_at gets the current wall-clock time.
        database.client.withTransaction(false, true) { c ->
            c.prepare("UPDATE podcast_episode SET position_ms = ?, finished = ?, last_played_at = ? WHERE key = ?").use { s ->
                s.bindLong(1, positionMs)
                s.bindLong(2, if (finished) 1L else 0L)
                s.bindLong(3, System.currentTimeMillis())
                s.bindText(4, episodeKey)
                s.step()
            }
        }
    }

    /**
     * appendPlaceholders is given the key count, and the same keys list is handed to the query for
     * binding, so the two must stay the same length and order.
     */
    fun observeEpisodes(keys: List<String>): Flow4 {
        val sql = buildString {
            append("SELECT * FROM podcast_episode WHERE key IN (")
            Updater.appendPlaceholders(this, keys.size)
            append(")")
        }
        val flow = database.client.observe(false, arrayOf("podcast_episode"), DatabaseQuery(sql, keys, 0))
        return Flow4(flow, 3)
    }
}
