package unnamed

import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import com.garmetix.plugin.api.PodcastPage
import com.garmetix.plugin.api.PodcastShow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

// The podcast reads of EpisodeRepository and FetchAndMergeLoader, under the names their compiled
// lambdas had (aliased where they import them).

/** Kind 19: every follow, newest first. Kind 20: at most 30 started, unfinished episodes, last played first. */
class PodcastListQuery(private val kind: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? = if (kind == 19) {
        connection.prepare("SELECT * FROM podcast_follow ORDER BY followed_at DESC").use { s ->
            buildList { while (s.step()) add(followRow(s)) }
        }
    } else {
        connection.prepare("\n        SELECT * FROM podcast_episode\n        WHERE finished = 0 AND position_ms > 0\n        ORDER BY last_played_at DESC LIMIT ?\n        ").use { s ->
            s.bindLong(1, 30L)
            buildList { while (s.step()) add(episodeRow(s)) }
        }
    }
}

/** [sql] with one placeholder per key, the keys bound in order; the rows as PodcastEpisodeEntity. */
class PodcastEpisodesQuery(private val sql: String, private val keys: List<String>, @Suppress("UNUSED_PARAMETER") kind: Int) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? = connection.prepare(sql).use { s ->
        keys.forEachIndexed { i, key -> s.bindText(i + 1, key) }
        buildList { while (s.step()) add(episodeRow(s)) }
    }
}

/** Kind 0: follows as shows of their plugins. Kind 1: continue-listening episodes with their positions. */
class PodcastRowsFlow<T>(private val upstream: Flow<Any?>, private val repository: EpisodeRepository, private val kind: Int) : Flow<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<T>) = upstream.collect { rows ->
        collector.emit(
            (if (kind == 0) (rows as List<PodcastFollowEntity>).map {
                PluginPodcastShow(it.pluginId, PodcastShow(id = it.showId, title = it.title, author = it.author, artworkUrl = it.artworkUrl, feedUrl = it.feedUrl))
            } else (rows as List<PodcastEpisodeEntity>).map { repository.toEpisodeRecord(it) to it.positionMs }) as T,
        )
    }
}

/** Kind 3: each episode's saved state by key; a later row with the same key wins. */
class PodcastEpisodeStates(private val upstream: Flow<Any?>, @Suppress("UNUSED_PARAMETER") kind: Int) : Flow<Map<String, EpisodeState>> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun collect(collector: FlowCollector<Map<String, EpisodeState>>) = upstream.collect { rows ->
        collector.emit((rows as List<PodcastEpisodeEntity>).associate {
            it.key to EpisodeState(it.positionMs, it.durationMs, it.finished, it.contentHash != null)
        })
    }
}

object PodcastSql {
    @JvmStatic
    fun appendPlaceholders(builder: StringBuilder, count: Int) = androidx.room.util.appendPlaceholders(builder, count)
}

/** A flow of [block]'s result, run again whenever one of [tables] changes. */
fun RoomDatabase.observe(inTransaction: Boolean, tables: Array<String>, block: (SQLiteConnection) -> Any?): Flow<Any?> =
    createFlow(this, inTransaction, tables, block)

suspend fun RoomDatabase.withTransaction(readOnly: Boolean, inTransaction: Boolean, block: (SQLiteConnection) -> Unit) {
    performSuspending(this, readOnly, inTransaction, block)
}

/** Inserts [entity], or updates the row with its key. */
fun KeyedLoader.insert(connection: SQLiteConnection, entity: PodcastEpisodeEntity) = primaryCache.upsert(connection, entity)

/** Every followed show, newest follow first. */
@Suppress("UNCHECKED_CAST")
suspend fun KeyedLoader.getAll(): List<PodcastFollowEntity> =
    performSuspending(client, true, false, PodcastListQuery(19)) as List<PodcastFollowEntity>

/** The first page of a followed show's episodes, from its plugin. */
suspend fun EpisodeRepository.getPlaylistEpisodes(follow: PodcastFollowEntity): Result<PodcastPage<EpisodeKey>> =
    settings.listEpisodes("${follow.pluginId}:${follow.showId}", 1)

/** The library file of the track with content hash [hash], if the library has one. */
class TrackFile(val path: String?, val id: Long)

suspend fun TrackStore.findByPath(hash: String): TrackFile? =
    performSuspending((this as TrackStore_Impl).database, true, false) { c: SQLiteConnection ->
        c.prepare("SELECT file_path, id FROM tracks WHERE content_hash = ? LIMIT 1").use { s ->
            s.bindText(1, hash)
            if (s.step()) TrackFile(if (s.isNull(0)) null else s.getText(0), s.getLong(1)) else null
        }
    }

/**
 * The follows of the shows of the plugins [pluginIds] as entries (name, url), newest follow first;
 * the library backup lists them as playlists with a source URL.
 */
suspend fun KeyedLoader.getEntriesAll(vararg pluginIds: String): List<Map<String, Any?>> =
    performSuspending(client, true, false) { c: SQLiteConnection ->
        val sql = StringBuilder("SELECT title, feed_url FROM podcast_follow WHERE plugin_id IN (")
        PodcastSql.appendPlaceholders(sql, pluginIds.size)
        c.prepare("$sql) ORDER BY followed_at DESC").use { s ->
            pluginIds.forEachIndexed { i, id -> s.bindText(i + 1, id) }
            buildList { while (s.step()) add(mapOf("name" to s.getText(0), "url" to if (s.isNull(1)) null else s.getText(1))) }
        }
    }

private fun followRow(s: SQLiteStatement) = PodcastFollowEntity(
    s.getText(getColumnIndexOrThrow(s, "key")), s.getText(getColumnIndexOrThrow(s, "plugin_id")),
    s.getText(getColumnIndexOrThrow(s, "show_id")), s.getText(getColumnIndexOrThrow(s, "title")),
    s.getText(getColumnIndexOrThrow(s, "author")), text(s, "artwork_url"), text(s, "feed_url"),
    s.getLong(getColumnIndexOrThrow(s, "followed_at")),
)

private fun episodeRow(s: SQLiteStatement) = PodcastEpisodeEntity(
    s.getText(getColumnIndexOrThrow(s, "key")), s.getText(getColumnIndexOrThrow(s, "plugin_id")),
    s.getText(getColumnIndexOrThrow(s, "episode_id")), s.getText(getColumnIndexOrThrow(s, "show_key")),
    s.getText(getColumnIndexOrThrow(s, "show_title")), s.getText(getColumnIndexOrThrow(s, "title")),
    s.getText(getColumnIndexOrThrow(s, "audio_url")), text(s, "artwork_url"),
    s.getLong(getColumnIndexOrThrow(s, "duration_ms")), long(s, "published_at"),
    s.getLong(getColumnIndexOrThrow(s, "position_ms")), s.getLong(getColumnIndexOrThrow(s, "finished")) != 0L,
    long(s, "last_played_at"), text(s, "content_hash"),
)

private fun text(s: SQLiteStatement, column: String) = getColumnIndexOrThrow(s, column).let { if (s.isNull(it)) null else s.getText(it) }

private fun long(s: SQLiteStatement, column: String) = getColumnIndexOrThrow(s, column).let { if (s.isNull(it)) null else s.getLong(it) }
