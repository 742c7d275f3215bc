/*
 * Reacts to each position snapshot from the leader by bringing local playback onto the same track
 * and then keeping it in step. A snapshot passes through a chain of early returns: no track, a
 * stale snapshot, a queued transition already landing, then loading, fetching or opening the
 * track, and finally holding or syncing position. The Ref fields are cells shared with the
 * launched download and open tasks, so the current key, pending key, leader-playing flag and wait
 * set here are seen by those tasks, and theirs are seen here.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import kotlin.math.roundToLong

internal class CacheSyncLambda(
    private val coordinator: PlaybackCoordinator,
    private val metrics: Ref.ObjectRef<ResultListener?>,
    private val leader: Ref.ObjectRef<UpcomingEvent?>,
    private val waitMs: Ref.LongRef,
    private val leaderPlaying: Ref.BooleanRef,
    private val currentKey: Ref.ObjectRef<String?>,
    private val pendingKey: Ref.ObjectRef<String?>,
    private val scope: CoroutineScope,
    private val inFlight: HashSet<String>,
    private val syncState: Ref.ObjectRef<Any?>,
    private val store: DownloadSession,
    private val cacheState: Ref.ObjectRef<Any?>,
    private val clock: SyncClock,
    private val openState: Ref.ObjectRef<Any?>,
    private val channel: SyncChannel,
    private val filter: DriftFilter,
) {
    suspend operator fun invoke(snapshot: TrackSnapshot) {
        val t = snapshot.track ?: run {
            coordinator.playbackEngine.parkAt(null)
            metrics.element = null
            return  // nothing is playing at this spot
        }

        // a snapshot for another track that is older than the locked-on event is ignored
        val lockedOn: UpcomingEvent? = leader.element?.takeIf { it.track?.id == contentHashOf(coordinator) }
        // A snapshot is dropped only when all three hold: the locked-on event is for the track now
        // loaded, the snapshot names a different track, and it was taken before that event's time.
        if (lockedOn != null && t.id != lockedOn.track?.id && snapshot.timestampNanos < lockedOn.atNanos) return
        val sampleRate = coordinator.sampleRate()
        // Position is turned from microseconds into frames; at 48000 Hz a position of 2,500,000 µs
        // becomes 120000 frames.
        val perf = ResultListener(
            (snapshot.positionUs * sampleRate / 1E6).roundToLong(), snapshot.timestampNanos, sampleRate, snapshot.speed
        )

        val pending = coordinator.playbackEngine.pendingPositionPair()
        val playhead = coordinator.audioOutput.lastSnapshot()?.outputFrame
        // sampleRate / 2 frames is half a second, so a queued transition counts as landing once
        // the playhead is within half a second of its start frame, or past it.
        if (snapshot.isPlaying && pending != null && playhead != null && playhead >= pending.second.toLong() - sampleRate / 2) {
            val pendingHash = pending.first.mediaMetadata.extras?.getString("dyla.content_hash")
            if (pendingHash == t.id) {
                metrics.element = perf
                // The wait holds the frame where the queued item begins.
                waitMs.element = pending.second.toLong()
                leaderPlaying.element = true
                currentKey.element = t.id
                return
            }
        }
        val pinned = coordinator.activeDownload?.takeIf { it.key == t.id && it.transfer.stalled }
        // A stalled transfer for this same track is dropped and the track is marked pending, which
        // sends it down the reload path below.
        if (pinned != null) {
            AppLog.log('W', "\"${t.name}\" stopped arriving: asking for it again", null)
            coordinator.dropActiveDownload()
            pendingKey.element = t.id
        }
        val onFallback = t.id == contentHashOf(coordinator)
        if (onFallback && t.format != null) {
            val engine = coordinator.playbackEngine
            val playingFormat = if (engine.isCurrentDownloadable()) engine.currentFormat?.name() else null
            // Setting the pending key forces the reload below; the check against the pending key
            // keeps this from being logged again for each snapshot.
            if (playingFormat != null && playingFormat != t.format && t.id != pendingKey.element) {
                AppLog.log('I', "\"${t.name}\": switching to the leader's format ${t.format}", null)
                pendingKey.element = t.id
            }
        }
        // already on the leader's track with no switch pending: only follow it while playing
        if (onFallback && t.id != pendingKey.element && !coordinator.playbackEngine.isActivelyPlaying()) return
        // When the track is already loaded with no switch pending, reaching here means the engine
        // is playing, so loading is skipped.
        if (!(onFallback && t.id != pendingKey.element)) {
            val ready = coordinator.fetchMediaItem(t)
            if (ready == null) {
                // we don't have it yet: ask for it and start caching it
                AppLog.log('I', "don't have \"${t.name}\": asking for it", null)
                coordinator.playbackEngine.cancelPendingTransition()
                coordinator.playbackEngine.parkAt(null)
                metrics.element = null
                leaderPlaying.element = false
                currentKey.element = t.id
                coordinator.peers.setStatus(null, t.name)
                coordinator.peers.send(PeerStatus(false, t.id))
                // The inFlight set lets only one download task start per track id, however many
                // snapshots arrive before it ends.
                if (inFlight.add(t.id)) {
                    scope.launch {
                        CacheDownloadLambda(
                            syncState, t, store, cacheState, inFlight, clock, coordinator, scope, currentKey,
                            leaderPlaying, openState
                        ).invoke(this)
                    }
                }
                return
            }
            val ok = coordinator.playbackEngine.enqueueNext(ready)
            if (!ok) {
                AppLog.log('W', "could not load ${t.name}", null)
                return
            }
            pendingKey.element = null
            coordinator.dropActiveDownload()

            val playing = coordinator.playbackEngine.isActivelyPlaying()
            if (!playing) {
                leaderPlaying.element = false
                currentKey.element = t.id
                coordinator.peers.send(PeerStatus(false, t.id))
                AppLog.log('I', "opening \"${t.name}\"", null)
                scope.launch {
                    OpenTrackLambda(
                        coordinator, t, pendingKey, ready, leaderPlaying, currentKey, syncState, openState
                    ).invoke(this)
                }
                return
            }
            AppLog.log('I', "playing \"${t.name}\" with the leader", null)
            // Long.MAX_VALUE clears any wait for a queued transition frame.
            waitMs.element = Long.MAX_VALUE
            coordinator.peers.setStatus(null, null)
            // The playing status goes to peers only on the change from not following to following.
            if (!leaderPlaying.element)
                coordinator.peers.send(PeerStatus(true, t.id))
        }

        // on the leader's track: follow its position
        leaderPlaying.element = true
        currentKey.element = t.id
        metrics.element = perf
        if (!snapshot.isPlaying) {
            val positionMs = snapshot.positionUs / 1000L
            val download = coordinator.activeDownload?.takeIf { it.key == t.id && !it.transfer.complete }
            // hold at the leader's position unless the download is still behind it
            val behind = download != null && (download.transfer.stalled ||
                    download.transfer.received < PlaybackCoordinator.requiredAmount(download.transfer, download.info, positionMs))
            // Null is passed instead of the position while the download is stalled or has received
            // less than requiredAmount for the leader's position.
            coordinator.playbackEngine.parkAt(if (!behind) positionMs.toDouble() else null)
            waitMs.element = Long.MAX_VALUE
            return
        }
        // While sync is paused the metrics still update but no correction is made.
        if (!coordinator.playbackEngine.isSyncPaused()) {
            syncToLeader(channel, coordinator, clock, syncState, waitMs, filter, perf)
        }
    }
}
