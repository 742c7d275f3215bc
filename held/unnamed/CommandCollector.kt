/*
 * Receives DefaultsHolder events from a flow and handles them one at a time. A PlaybackCommand
 * drives the player, queues a song through AudioFetcher, or toggles Auto DJ or the YouTube radio
 * preference. A PlaybackStatus updates the view model's measurement and is passed to maybeHold
 * together with the track held in the shared lastItem reference. Queue fetches run in the injected
 * scope, while Auto DJ runs in the player's own scope, so neither blocks collection.
 */
package unnamed

import com.garmetix.playback.DylaPlaybackService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

class CommandCollector(
    private val model: PlaybackCoordinator,
    private val scope: CoroutineScope,
    private val queue: AudioFetcher,
    private val lastItem: Ref.ObjectRef<TrackSnapshot?>
) : FlowCollector<DefaultsHolder> {
    private suspend fun handleEvent(event: DefaultsHolder) {
        when (event) {
            is PlaybackCommand -> handleCommand(event)
            is PlaybackStatus -> {
                // The error is reported only while playing, and the current path only when the
                // status has no track, so a playing status that has a track clears the path.
                model.viewModel.setMeasurement(
                    if (event.playing) event.errorMs else null,
                    if (event.hasTrack) null else model.resolveCurrent()?.path
                )
                model.maybeHold(event, lastItem.element)
            }
        }
    }

    private suspend fun handleCommand(command: PlaybackCommand) {
        val player = model.player
        val m = player.shuffleController
        val action = command.action
        val hash = command.hash
        val positionUs = command.positionUs
        val song = command.song

        // Only transport commands are logged here; Auto DJ requests log in handleAutoDj.
        if (action in setOf("play", "pause", "next", "previous", "seek")) {
            // positionUs is in microseconds and is turned into milliseconds, so 2_500_000 becomes
            // 2500; without a position the detail is an empty string.
            val detail = positionUs?.let { formatRange(it / 1_000L, " to ", " ms") } ?: ""
            logError("the friend asked: ", action, detail, 'I', null)
        }

        // Actions not listed here are ignored without any error.
        when (action) {
            "play" -> player.setPlaying(true)
            "pause" -> player.setPlaying(false)
            "next" -> player.next()
            "previous" -> player.previous()
            "seek" -> positionUs?.let { player.seek(5, it / 1_000L) }
            "queue", "playnow" -> {
                // The song sent with the command is used only if its id matches the hash;
                // otherwise the hash is looked up with findSong, and if both fail nothing is
                // queued.
                val item = song?.takeIf { it.id == hash }?.let { PlaybackCoordinator.toTrack(it) }
                    ?: hash?.let { findSong(it)?.let { found -> PlaybackCoordinator.toTrack(found) } }
                if (item != null) scope.launch { queue.fetchAndQueue(item, model, command) }
            }
            "autodj-off", "autodj-on" -> handleAutoDj(action == "autodj-on", player, m)
        }
    }

    /**
     * Finds a song by its hash in the pending requests, then in the online peers' catalog.
     */
    private fun findSong(hash: String): Song? =
        model.viewModel.pendingRequest.value.orEmpty().firstOrNull { it.id == hash }
            ?: model.viewModel.onlinePeers.value.firstOrNull { it.id == hash }

    private fun handleAutoDj(on: Boolean, player: PlaylistPlayer, m: AudioPlayer) {
        val serviceRef = model.serviceRef
        // On a YouTube track, unless the player is locked, the request toggles the
        // YouTube radio preference instead of Auto DJ.
        val item = player.currentItem
        if (item?.mediaId != null &&
            item.mediaId.startsWith("yt:") && !m.isLocked()) {
            logMessage('I', "the friend asked for the YouTube Mix " + (if (on) "on" else "off"), null)
            (serviceRef.service as DylaPlaybackService).getSharedPreferences("dyla_youtube_radio", 0)
                .edit().putBoolean("on", on).apply()
            return
        }
        logMessage('I', "the friend asked for Auto DJ " + (if (on) "on" else "off"), null)
        if (!on) {
            // Turning Auto DJ off changes nothing unless the player is locked or pinned, in which
            // case the current item is refreshed.
            if (m.isLocked() || m.pinned) player.refreshCurrentItem()
            return
        }

        if (m.isLocked() || m.pinned) return
        // Auto DJ starts only from a current item whose media id parses as a Long, so a
        // non-numeric id returns silently.
        val id = player.items.getOrNull(player.currentIndex)?.mediaItem?.mediaId?.toLongOrNull()
            ?: return

        if (player.repeatMode == 1) player.setRepeatMode(0)
        player.scope.launch { runAutoDj(player, id) }
    }

    /**
     * Because emit suspends until handleEvent returns, events are handled in order and never
     * overlap.
     */
    override suspend fun emit(value: DefaultsHolder) {
        handleEvent(value)
    }
}
