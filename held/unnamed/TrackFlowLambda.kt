/*
 * Turns each upstream value into a flow and forwards every value of that flow to the collector,
 * with the kind byte fixed at construction choosing one of six branches and how owner and value
 * are cast. Kinds 0 to 4 treat owner as an AutoDjController and value as a nullable id: a null id
 * becomes a one-value flow (an empty list for kind 0, null for the rest), and any other id builds
 * a query or repository flow keyed by it. Any other kind treats owner as a TrackLoader and value
 * as search text. The class has the function type of a transformLatest block.
 */
package unnamed

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.onStart

// Maps each upstream key to a flow and emits all of it; kind selects which flow is built.
@OptIn(ExperimentalCoroutinesApi::class)
internal class TrackFlowLambda(private val kind: Byte, private val owner: Any) : suspend (FlowCollector<Any?>, Any?) -> Unit {
    override suspend fun invoke(collector: FlowCollector<Any?>, value: Any?) {
        when (kind.toInt()) {
            0 -> {
                val id = value as Long?
                val controller = owner as AutoDjController
                // A null playlist id emits one empty list rather than null; otherwise the query
                // built from the id is wrapped in MappedFlow before emitting.
                val f0: Flow<Any?> = if (id == null) flowOf(emptyList<Any>()) else MappedFlow(
                    QueryFlows.createFlow(
                        (controller.playlistRepository.dao as PlaylistDaoImpl).db,
                        false,
                        arrayOf("playlist_track", "tracks"),
                        LongQuery(id, 11),
                    ),
                    2,
                )
                collector.emitAll(f0)
            }
            1 -> {
                val id = value as String?
                val controller = owner as AutoDjController
                // combine emits only after both the current-history flow and the SessionFlowBlock
                // flow have emitted once, then passes each newest pair to JamStateCombiner, which
                // also holds the id.
                val f0: Flow<Any?> = if (id == null) flowOf(null) else combine(
                    controller.historyRepository.observeCurrent(),
                    flow(SessionFlowBlock(controller, id, null)),
                    JamStateCombiner(0, id, null),
                )
                collector.emitAll(f0)
            }
            2 -> {
                val id = value as Long?
                val controller = owner as AutoDjController
                val f0: Flow<Any?> = if (id == null) flowOf(null) else MappedFlow(
                    QueryFlows.createFlow(
                        (controller.trackRepository.dao as TrackDaoImpl).db,
                        false,
                        arrayOf("tracks"),
                        LongQuery(id, 16),
                    ),
                    4,
                )
                collector.emitAll(f0)
            }
            3 -> {
                val sessionArtist = value as Pair<*, *>?
                val controller = owner as AutoDjController
                // The pair's first element is the track id and its second is the artist, and both
                // casts to String must succeed.
                val f0: Flow<Any?> = if (sessionArtist == null) flowOf(null) else run {
                    val trackId = sessionArtist.first as String
                    val artist = sessionArtist.second as String
                    // mapLatest cancels an EnrichmentMapper call that is still running when a
                    // newer combined value arrives, so only the newest pair of enrichment row and
                    // equalizer signal is fully mapped.
                    combine(
                        QueryFlows.createFlow(
                            controller.shareRepository.dao.db,
                            false,
                            arrayOf("track_enrichment"),
                            StringQuery(trackId, 12),
                        ),
                        controller.equalizer.changes.onStart(StartSignal()),
                        PairCombiner(),
                    ).mapLatest(EnrichmentMapper(controller, trackId, artist, null, 4))
                }
                collector.emitAll(f0)
            }
            4 -> {
                val id = value as String?
                val controller = owner as AutoDjController
                val f0: Flow<Any?> = if (id == null) flowOf(null) else MappedFlow(controller.shareRepository.observe(id), 1)
                collector.emitAll(f0)
            }
            else -> {
                val q = value as String
                val repo = owner as TrackLoader
                // Trim, replace each match of TrackLoader.spacePattern with one space, then trim
                // again, so a replacement at either end leaves no space at the edge.
                val clean = q.trim().replace(TrackLoader.spacePattern, " ").trim()
                val dao = repo.dao
                // Empty cleaned text falls back to a query with no argument; otherwise an asterisk
                // is appended, so "bea" is sent as "bea*".
                val f0: Flow<Any?> = if (clean.isEmpty()) {
                    TransformedFlow(
                        0,
                        QueryFlows.createFlow((dao as TrackDaoImpl).db, false, arrayOf("tracks"), NoArgQuery(2)),
                    )
                } else {
                    // Prefix match on the full-text index
                    MappedFlow(
                        QueryFlows.createFlow(
                            (dao as TrackDaoImpl).db,
                            true,
                            arrayOf("tracks", "tracks_fts"),
                            StringQuery(clean + "*", 25),
                        ),
                        5,
                    )
                }
                collector.emitAll(f0)
            }
        }
    }
}
