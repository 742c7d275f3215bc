package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.drop

/**
 * Coroutine body for four tasks of [owner], picked by [mode]:
 *   0: loads the track rows, keeps those whose flag is 0 and whose title is not blank,
 *      maps them to [Song] and drops repeated ids
 *   1: runs the owner's sync
 *   2: feeds changes of the tracks table to the owner's collector, skipping the first
 *      emission and waiting three seconds for changes to settle
 *   3: runs [ScopedTask] in its own coroutine scope
 */
class TrackSyncLambda(private val owner: AudioFetcher, private val mode: Byte) :
    suspend CoroutineScope.() -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = when (mode.toInt()) {
        0 -> {
            val db = (owner.trackStore as TrackDao).database
            val tracks = Coroutines.performQuery(db, true, false, RowReader(1))
                .filter { it.hidden == 0 && it.title.isNotBlank() }
                .map { t ->
                    Song(t.id, t.title, t.artist, t.album, t.artworkUri)
                }
            tracks.distinctBy { it.id }
        }

        1 -> {
            owner.sync()
            Unit
        }

        2 -> {
            val db = (owner.trackStore as TrackDao).database
            BorderModifiers.observeTables(db, false, arrayOf("tracks"), CompaniesDatabase(12))
                .drop(1)
                .debounce(3_000)
                .collect(MultiCollector(1, owner))
        }

        else -> {
            coroutineScope(ScopedTask(6, owner, null))
            Unit
        }
    }
}
