package unnamed

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.EntityUpsertAdapter
import androidx.sqlite.SQLiteConnection

/** Insert-or-update of one podcast table (Room's EntityUpsertAdapter); [kind] is the R8 slot it shared. */
class UpsertAdapter(
    insert: EntityInsertAdapter<Any>,
    update: EntityDeleteOrUpdateAdapter<Any>,
    @Suppress("unused") private val kind: Byte,
) {
    private val adapter = EntityUpsertAdapter(insert, update)
    fun upsert(connection: SQLiteConnection, entity: Any) = adapter.upsert(connection, entity)
    fun upsert(connection: SQLiteConnection, entities: Iterable<Any>) = adapter.upsert(connection, entities)
}

/** Kind 19: the podcast_episode row with this key, or null. */
class QueryAction(private val key: String, @Suppress("unused") private val kind: Byte) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? =
        connection.prepare("SELECT key, plugin_id, episode_id, show_key, show_title, title, audio_url, artwork_url, duration_ms, published_at, position_ms, finished, last_played_at, content_hash FROM podcast_episode WHERE key = ?").use {
            it.bindText(1, key)
            if (!it.step()) null
            else PodcastEpisodeEntity(
                it.getText(0), it.getText(1), it.getText(2), it.getText(3), it.getText(4), it.getText(5), it.getText(6),
                if (it.isNull(7)) null else it.getText(7), it.getLong(8), if (it.isNull(9)) null else it.getLong(9),
                it.getLong(10), it.getLong(11) != 0L, if (it.isNull(12)) null else it.getLong(12),
                if (it.isNull(13)) null else it.getText(13),
            )
        }
}

/** The downloaded file's content hash of one episode (null clears it). */
class ContentHashUpdate(private val hash: String?, private val key: String) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        connection.prepare("UPDATE podcast_episode SET content_hash = ? WHERE key = ?").use {
            if (hash == null) it.bindNull(1) else it.bindText(1, hash)
            it.bindText(2, key)
            it.step()
        }
        return Unit
    }
}

/** Unfollows a show: every podcast_follow row with this key (none for an unknown key). */
class FollowDelete(private val key: String) : (SQLiteConnection) -> Any? {
    override fun invoke(connection: SQLiteConnection): Any? {
        connection.prepare("DELETE FROM podcast_follow WHERE key = ?").use {
            it.bindText(1, key)
            it.step()
        }
        return Unit
    }
}
