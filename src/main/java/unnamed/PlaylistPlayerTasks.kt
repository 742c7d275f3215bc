package unnamed

import androidx.media3.common.SimpleBasePlayer.MediaItemData as PlaylistItemData

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/** Runs on PlaylistPlayer's load executor; kind 3 reads the saved queue and hands it to the player. */
class PlayerTask(private val kind: Int, private val player: PlaylistPlayer) : Runnable {
    override fun run() {
        when (kind) {
            3 -> {
                // A failed read restores nothing, but still ends the restore so plays are not held.
                val restored = runCatching { player.fetchPlaylist() }.getOrNull()
                player.handler.post { applyRestored(restored) }
            }
        }
    }

    /** Puts [restored] in an empty player, paused, then plays if a play was asked for meanwhile. */
    private fun applyRestored(restored: RestoredQueue?) {
        if (restored != null && player.items.isEmpty() && !player.released) {
            player.items = restored.items.map { PlaylistPlayer.toPlaylistItem(it) }
            player.currentIndex = restored.index
            player.position = restored.positionMs
            player.playWhenReady = false
            player.prepareAndSeek(restored.positionMs)
            player.preloadNeighbors(player.currentIndex, false)
            player.refreshQueue()
            // Auto-DJ is seeded again only from a library track (a numeric media id).
            if (restored.autoDj) restored.items.getOrNull(restored.index)?.mediaId?.toLongOrNull()
                ?.let { seed -> player.scope.launch { player.shuffleController.start(seed) } }
        }
        player.restoring = false
        if (player.pendingPlay && !player.released) {
            player.pendingPlay = false
            player.play()
        } else {
            player.pendingPlay = false
        }
    }
}

/** Writes the queue PlaylistPlayer.dispatchStateUpdate sent; [trackIds] is null when the queue is unchanged. */
class StateSyncTask(
    private val player: PlaylistPlayer,
    private val trackIds: List<Long>?,
    private val index: Int,
    private val positionMs: Long,
    private val playing: Boolean,
    private val autoDj: Boolean,
    private val streamIds: List<String>,
) : Runnable {
    override fun run() {
        val repository = player.playlistSource ?: return
        val ids = trackIds ?: player.lastLoadedIds ?: return
        runBlocking {
            repository.savePlaybackState(ids.map { it.toString() }, index, positionMs, playing, autoDj, podcastQueueIds = streamIds)
        }
    }
}

/** The engine's decks changed under the player: it publishes its state again. */
class PlayerEngineListener(private val player: PlaylistPlayer) : Runnable {
    override fun run() {
        player.handler.post { player.refreshQueue() }
    }
}

/** Hears from Unplugged when its song stops: the track goes back on the deck, and the player's owner is told. */
class FadeListener(private val player: PlaylistPlayer) : UnpluggedListener {
    override fun onUnpluggedStopped(sampleRate: Int, key: String?) {
        player.handler.post {
            player.playAtOffset(sampleRate, key)
            player.onUnpluggedEnded?.invoke(key)
            player.refreshQueue()
        }
    }

    override fun playAtRate(path: String, sampleRate: Int, speed: Double) = player.playAtRate(path, sampleRate, speed)
}

/**
 * PlaylistPlayer's ticker (the player's part of MultiTaskRunnable, whose other kinds stay held):
 * counts listening, saves the queue, prepares and schedules the hand-off to the next item on the
 * standby deck, moves on at a track's end and publishes the state. It re-posts itself every
 * 250 ms while playing and every second otherwise, and stops while nothing is loaded.
 */
class PlayerTicker(private val kind: Int, private val p: PlaylistPlayer) : Runnable {
    override fun run() {
        if (!p.engineStarted || !p.mediaLoaded) return
        if (p.currentIndex !in p.items.indices || p.released) return
        p.updatePlaybackMetrics()
        p.dispatchStateUpdate(false)
        val engine = p.audioEngine
        if (p.isCurrentStreamed()) {
            p.reservedCount += 1
            // Forty ticks is about 10 s between progress saves while playing.
            if (p.reservedCount >= 40) {
                p.reservedCount = 0
                p.syncRemoteProgress()
            }
            if (engine.hasFinishedDeck(p.getActiveOutputIndex()) && p.playWhenReady) p.skipToNext()
        } else {
            if (p.crossfadePending && !engine.isTransitionActive) p.commitPendingTransition()
            if (!p.tryCompleteTransition() && p.commandSink == null) planNext()
            // A deck that sits paused while playback is wanted for 4 ticks in a row is started again.
            val active = p.getActiveOutputIndex()
            val stalled = p.commandSink == null && p.playWhenReady && p.mediaLoaded && p.engineStarted &&
                !p.transitionPending && !p.resumeRequested && !p.shuffleController.isNotIdle() &&
                !engine.deckIsPlaying(active) && !engine.hasFinishedDeck(active)
            if (stalled && ++p.unusedIndex >= 4) {
                p.unusedIndex = 0
                engine.deckSetPlaying(active, true)
            } else if (!stalled) {
                p.unusedIndex = 0
            }
            if (!p.shuffleController.isNotIdle() && p.commandSink == null && p.playWhenReady &&
                engine.hasFinishedDeck(p.getActiveOutputIndex())
            ) {
                val pending = p.pendingTransition
                val timeline = if (pending != null && pending.scheduledFrame() >= 0L) engine.timeline else null
                // A switch due within half a second takes over instead of a skip.
                val switchDue = pending != null && timeline != null &&
                    timeline.outputFrame < pending.scheduledFrame() + p.getSampleRate() / 2L
                if (!switchDue) p.skipToNext()
            }
        }
        if (p.items !== p.lastSnapshotItems || p.currentIndex != p.snapshotCurrentIndex ||
            p.playWhenReady != p.lastPlayWhenReady || p.engineStarted != p.lastEngineStarted ||
            p.mediaLoaded != p.lastMediaLoaded || p.playbackEnded != p.lastPlaybackEnded ||
            ++p.lastSnapshotIndex >= 20
        ) {
            p.refreshQueue()
        }
        p.handler.postDelayed(this, if (p.playWhenReady) 250L else 1000L)
    }

    /** Loads the next item on the standby deck within 15 s of the end and schedules the switch. */
    private fun planNext() {
        val engine = p.audioEngine
        val nextIdx = p.getNextIndex()
        val nextItem = nextIdx?.let { p.items.getOrNull(it) }?.mediaItem
        if (nextItem == null || p.shuffleController.isNotIdle() || p.shuffleController.pendingStart ||
            p.stateHolder.isBusy || p.fadeController?.isBusy == true || p.isCurrentSecondary() ||
            StreamItems.isPrimaryStream(nextItem) || RemoteItems.isSecondary(nextItem)
        ) {
            p.cancelPendingTransition()
            return
        }
        val active = p.getActiveOutputIndex()
        val total = engine.deckDurationFrames(active)
        if (total <= 0L) {
            p.cancelPendingTransition()
            return
        }
        val existing = p.pendingTransition
        if (existing == null || existing.targetIndex() != nextIdx || existing.mediaEntry().mediaId != nextItem.mediaId) {
            p.cancelPendingTransition()
            if (total - engine.deckPositionFrames(active) > p.getSampleRate() * 15L) return
            val standby = 1 - active
            if (!p.loadTrackOnEngine(nextItem, standby, null)) return
            p.pendingTransition = PendingTransition(standby, nextItem, nextIdx)
        }
        val pending = p.pendingTransition ?: return
        if (!p.playWhenReady) return
        val timeline = engine.timeline ?: return
        // The output frame at which the active deck runs out, from the engine's clock.
        val remaining = total - timeline.deckPositions[active]
        val anchor = timeline.outputFrame + (remaining / (1.0 + timeline.speed / 1_000_000.0)).toLong()
        // Scheduled again only when the anchor moved by 1/200 s or more.
        if (pending.scheduledFrame() < 0L || kotlin.math.abs(anchor - pending.scheduledFrame()) >= p.getSampleRate() / 200L) {
            p.scheduleTransition(pending, anchor)
        }
    }
}

/** Told by a streaming adapter that its seek (kind 1), loop to the start (2) or pause (0) is done. */
class SeekCompletion(private val kind: Int, private val player: PlaylistPlayer) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        player.handler.post {
            player.transitionPending = false
            if (kind == 2) player.applyVolumeRoute(player.playWhenReady)
            player.refreshQueue()
        }
        return Unit
    }
}

/**
 * The primary adapter's answer for the item at [index]: once loaded, the engine plays it on deck 0
 * like a local track; a failure is the player's error. A stale answer (the queue moved on) is dropped.
 */
class PrimaryLoadCallback(
    private val player: PlaylistPlayer,
    private val index: Int,
    private val item: PlaylistItemData,
) : (Boolean, String?) -> Any? {
    override fun invoke(loaded: Boolean, error: String?): Any? {
        val p = player
        if (p.released || p.currentIndex != index || p.items.getOrNull(index)?.uid != item.uid) return Unit
        p.playing = false
        if (!loaded) {
            p.mediaLoaded = false
            p.setPlaybackError(error ?: "The episode could not be played")
            return Unit
        }
        p.mediaLoaded = true
        p.playbackEnded = false
        p.updateDuration(0, p.getSampleRate())
        p.applyVolumeRoute(p.playWhenReady)
        // The ticker stopped while nothing was loaded: it saves the episode's progress and ends it.
        if (p.engineStarted) {
            p.handler.removeCallbacks(p.progressTicker)
            p.handler.post(p.progressTicker)
        }
        p.refreshQueue()
        return Unit
    }
}

/** The seek of the adapter playing the current item: kind 2 the primary, 3 the secondary one. */
class AdapterSeek(private val kind: Int, private val adapter: Any) : (Long, SeekCompletion) -> Any? {
    override fun invoke(frame: Long, completion: SeekCompletion): Any? {
        when (kind) {
            2 -> {
                val primary = adapter as AudioRequest
                val rate = primary.engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
                primary.seek(frame * 1000L / rate, completion)
            }
            else -> {
                val secondary = adapter as YouTubeAudioPlayer
                val rate = secondary.engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
                secondary.seek(frame * 1000L / rate) { completion(it) }
            }
        }
        return Unit
    }
}
