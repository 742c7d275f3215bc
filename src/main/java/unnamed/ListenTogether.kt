package unnamed

// Not of the first commit: the listening session PlaybackCoordinator runs while the hub is linked to
// a friend, written from what the first commit has for it: the coordinator's reports, hold and
// playTrack, AudioFetcher's Want / SendingInfo exchange, and the link frames.

import java.io.File
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.onSubscription
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The leading end reports its track, position and play state; the following end gets the track
 * (its own copy, or fetched through the link), plays it at the leader's position and follows its
 * pauses and seeks. The leader holds a new track at its start until the friend has it.
 */
class ListenTogether(private val coordinator: PlaybackCoordinator) {
    private val hub = coordinator.viewModel
    private val player = coordinator.player

    /** The leader's newest report to this end, and when it came (System.nanoTime). */
    private var lastReport: PlaybackReport? = null
    private var reportedAt = 0L

    /** The track this follower is getting, so a report does not start a second fetch. */
    private var getting: String? = null

    suspend fun run(): Unit = coroutineScope {
        var job: Job? = null
        var link: Pair<String, Boolean>? = null
        hub.session.collect { state ->
            val connected = state as? ConnectedState
            val now = connected?.let { it.friend.id to it.leading }
            // Path and clock updates copy the state; only a new friend or a role switch starts over.
            if (now == link) return@collect
            link = now
            job?.cancel()
            job?.join()
            job = null
            if (coordinator.mode != null) {
                coordinator.reset()
                coordinator.mode = null
            }
            if (now != null) job = launch { session(now.second) }
        }
    }

    private suspend fun session(leading: Boolean) = coroutineScope {
        val fetcher = AudioFetcher(hub, coordinator.repository, coordinator.sink, coordinator.cacheDir)
        fetcher.scope = this
        lastReport = null
        getting = null
        hub.theirCatalog.value = null
        val mode = if (leading) StepInput.Lead else StepInput.Follow
        coordinator.mode = mode
        launch { coordinator.runSession(mode, fetcher) }
        // hub.events keeps no frame for a later reader, so the friend's catalog may have come before
        // this end read frames: once reading, both ends publish their songs (and, while sharing,
        // send the friend their catalog) and ask for the friend's.
        launch {
            hub.events.onSubscription {
                launch { fetcher.watchSharing() }
                hub.sendPacket(Want("catalog"))
            }.collect { onFrame(it, fetcher, this@coroutineScope, leading) }
        }
        // "Play for you both" on the Co screen: the leader plays it, the follower asks the leader to.
        launch {
            hub.playRequests.collect { request ->
                val song = request.song
                if (leading) {
                    launch { coordinator.playTrack(with(PlaybackCoordinator) { song.toTrack() }, request.now, fetcher) }
                } else {
                    hub.sendPacket(PlaybackCommand(if (request.now) "playnow" else "queue", hash = song.id, song = song))
                }
            }
        }
        if (leading) lead()
    }

    private suspend fun onFrame(frame: Any, fetcher: AudioFetcher, scope: CoroutineScope, leading: Boolean) {
        when (frame) {
            // The follower's pick: its own song is fetched from it when this end lacks it.
            is PlaybackCommand -> if (leading && frame.action in setOf("queue", "playnow")) {
                val song = frame.song?.takeIf { it.id == frame.hash } ?: return
                scope.launch { coordinator.playTrack(with(PlaybackCoordinator) { song.toTrack() }, frame.action == "playnow", fetcher) }
            }
            is Want -> scope.launch { if (frame.hash == "catalog") fetcher.refreshCatalogLoop() else serve(frame.hash) }
            is SendingInfo -> fetcher.pending[frame.hash]?.complete(frame)
            // The friend has no copy to send: the fetch ends at once instead of waiting it out.
            is MediaUnavailable -> fetcher.pending[frame.hash]?.complete(null)
            is PlaybackEvent2 -> scope.launch { fetcher.receiveCatalog(frame) }
            is FriendStatus -> coordinator.onFriendStatus(frame, lastReport)
            is PlaybackReport -> {
                lastReport = frame
                reportedAt = System.nanoTime()
                follow(frame, fetcher, scope)
            }
        }
    }

    /** Every 200 ms: a report when the track, play state or position jumped, else once a second. */
    private suspend fun lead() = coroutineScope {
        val engineClock = EngineClock(player.audioEngine)
        val playerClock = PlayerClock(player)
        var sent: PlaybackReport? = null
        var sentAt = 0L
        while (isActive) {
            coordinator.checkHold()
            val report = coordinator.buildReport(engineClock, playerClock)
            val now = System.nanoTime()
            if (report != null) {
                lastReport = report
                val expectedUs = sent?.let { it.positionUs + if (it.playing) (now - sentAt) / 1000L else 0L }
                val jumped = sent == null || sent.track?.id != report.track?.id || sent.playing != report.playing ||
                    abs(report.positionUs - expectedUs!!) > 300_000L
                if (jumped || now - sentAt > 1_000_000_000L) {
                    if (hub.sendPacket(report.copy(at = now))) {
                        sent = report
                        sentAt = now
                    }
                }
            }
            delay(200L)
        }
    }

    /** Sends the friend our copy of [hash]: a library track or one received earlier; else says there is none. */
    private suspend fun serve(hash: String) {
        val stored = coordinator.repository.findByHash(hash)?.filePath?.let(::File)
        val file = stored?.takeIf { it.isFile }
            ?: File(coordinator.sink.dir, hash).takeIf { ClientProxy.isValidName(hash) && it.isFile }
        if (file == null) {
            DebugLog.log('I', "the friend asked for a track not here", null)
            hub.sendPacket(MediaUnavailable(hash, "not here"))
            return
        }
        if (hub.sendPacket(SendingInfo(hash, file.length(), file.extension))) {
            hub.sendFile(hash, file, null) { }
        }
    }

    /** Gets the leader's track when it is not the current one, else matches its play state and position. */
    private suspend fun follow(report: PlaybackReport, fetcher: AudioFetcher, scope: CoroutineScope) {
        val track = report.track ?: return
        if (coordinator.currentTrack()?.id != track.id) {
            if (getting == track.id) return
            getting = track.id
            hub.sendPacket(FriendStatus(false, track.id))
            scope.launch {
                coordinator.playTrack(track, true, fetcher)
                val has = coordinator.currentTrack()?.id == track.id
                if (!has) hub.setStatusText("couldn't get \"${track.title}\"")
                hub.sendPacket(FriendStatus(has, track.id))
                getting = null
            }
            return
        }
        if (player.playWhenReady != report.playing) player.setPlaying(report.playing)
        val aheadMs = if (report.playing) (System.nanoTime() - reportedAt) / 1_000_000L else 0L
        val targetMs = report.positionUs / 1000L + aheadMs
        // Within 400 ms counts as together; further off, the follower jumps to the leader.
        if (abs(player.positionMs() - targetMs) > 400L) player.seekTo(targetMs)
    }
}
