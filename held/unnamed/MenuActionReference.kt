/*
 * Maps a small action id to one operation on a player view model or an auto-DJ controller, so a
 * menu can hold plain zero-argument functions. invoke casts the stored receiver to the type the id
 * expects, then switches sources, adjusts playback, toggles settings, starts a download or builds
 * a voice-data install intent. Branches 17 and 25 return their value early; every other branch
 * falls through to a Unit result.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A bound, zero-argument reference to one action of an [AutoDjController] or an
 * [EpisodePlayerViewModel]. [actionId] selects which action [invoke] runs; most actions
 * return `Unit`, while a few return a value (the live position or a voice install intent).
 */
internal class MenuActionReference private constructor(
    private val receiver: Any,
    private val actionId: Byte,
) : () -> Any? {

    /** Actions bound to an [AutoDjController]. */
    constructor(controller: AutoDjController, kind: Byte) : this(controller as Any, kind)

    /** Actions bound to an [EpisodePlayerViewModel]. */
    constructor(yp: EpisodePlayerViewModel, kind: Byte) : this(yp as Any, kind)

    /** The rotation toggle, always action 27. */
    constructor(o: Any) : this(o, 27)

    /**
     * Each id expects one receiver type: ids 0, 1 and 3 to 7 need an EpisodePlayerViewModel, and
     * all other ids need an AutoDjController. A mismatch throws ClassCastException at the cast.
     */
    override fun invoke(): Any? {
        when (actionId.toInt()) {
            0 -> {
                val vm = receiver as EpisodePlayerViewModel
                // Nothing is launched when no show is current.
                vm.currentShow.value?.let { episode ->
                    vm.viewModelScope.launch(block = SuspendActionLambda(vm, episode, null, 14))
                }
            }
            1 -> {
                val controller = (receiver as EpisodePlayerViewModel).playerController
                val current = controller.stateFlow.value.speed
                // The 0.01 margin skips an entry equal to the current speed. With the speed at
                // 1.0, a listed 1.0 is passed over and the next larger entry is picked. Past the
                // last entry, the choice wraps to the first.
                val next = EpisodePlayerViewModel.PLAYBACK_SPEEDS.firstOrNull { it > current + 0.01f }
                    ?: EpisodePlayerViewModel.PLAYBACK_SPEEDS.first()
                // The chosen speed is clamped to 0.5 to 2 before it is applied, so list entries
                // outside that range never reach the player.
                controller.callbacks?.setSpeed(next.coerceIn(0.5f, 2f))
            }
            2 -> (receiver as AutoDjController).sourceState.value = SourceState.Playlist
            3 -> {
                val vm = receiver as EpisodePlayerViewModel
                // The index moves up only while a play is pending and no download is pending.
                if (vm.hasPendingPlay.value && !vm.hasPendingDownload.value) {
                    vm.speedIndex.value = vm.speedIndex.value + 1
                }
            }
            // Seeks 15 seconds back, in milliseconds.
            4 -> (receiver as EpisodePlayerViewModel).playerController.seekBy(-15_000L)
            // Seeks 30 seconds forward.
            5 -> (receiver as EpisodePlayerViewModel).playerController.seekBy(30_000L)
            6 -> {
                val controller = (receiver as EpisodePlayerViewModel).playerController
                controller.callbacks?.let { cb ->
                    cb.ensureConnected()
                    // ensureConnected runs first, so the connection check sees the latest state.
                    // play is called only when connected and not already playing.
                    if (cb.connection.isConnected && !cb.connection.isPlaying) cb.play()
                }
            }
            7 -> {
                val controller = (receiver as EpisodePlayerViewModel).playerController
                controller.callbacks?.let { cb ->
                    cb.ensureConnected()
                    // Pauses active playback. Otherwise it rewinds to the start, which includes
                    // the case where the connection is down.
                    if (cb.connection.isConnected && cb.connection.isPlaybackActive) cb.pause() else cb.seekTo(0L)
                }
            }
            8 -> {
                val controller = receiver as AutoDjController
                // currentSource is read before it is reset. Swapping these two lines would always
                // publish None.
                controller.sourceState.value = controller.currentSource
                controller.currentSource = SourceState.None
            }
            9 -> (receiver as AutoDjController).sourceState.value = SourceState.Album
            10 -> (receiver as AutoDjController).onPlayPause()
            11 -> (receiver as AutoDjController).sourceState.value = SourceState.Artist
            12 -> {
                val controller = receiver as AutoDjController
                // While the auto-DJ session plays, this action pauses it instead of skipping to
                // the next track.
                if (controller.autoDjSession.isPlaying) controller.autoDjSession.pause()
                else controller.playbackService.callbacks?.skipNext()
            }
            13 -> {
                val controller = receiver as AutoDjController
                // Mirrors action 12: it resumes the session if it is playing, otherwise it skips
                // back.
                if (controller.autoDjSession.isPlaying) controller.autoDjSession.resume()
                else controller.playbackService.callbacks?.skipPrevious()
            }
            14 -> (receiver as AutoDjController).onToggleFavorite()
            15 -> (receiver as AutoDjController).onAutoDjToggle()
            16 -> {
                val controller = receiver as AutoDjController
                val newValue = !controller.videoOnState.value
                controller.videoOnState.value = newValue
                // The new value is written under the key "on" with apply, so the save is
                // asynchronous.
                controller.prefs.edit().putBoolean("on", newValue).apply()
            }
            // Returns 0 when the playback service has no callbacks.
            17 -> return (receiver as AutoDjController).playbackService.callbacks?.livePositionMs() ?: 0L
            18 -> (receiver as AutoDjController).unpluggedManager.download()
            19 -> {
                val controller = receiver as AutoDjController
                val nowPlaying = controller.currentTrackFlow.value
                // Only tracks keyed with a "yt:" prefix can be saved.
                val videoId = nowPlaying.contentHash?.takeIf { it.startsWith("yt:") }?.removePrefix("yt:")
                if (videoId != null) {
                    val downloader = controller.historyRepository
                    // Start a download only when this video isn't already being fetched.
                    if (downloader.states.value[videoId] !is Downloading) {
                        // The state is set to Downloading before the job launches, so a second tap
                        // sees it and does not start a duplicate.
                        downloader.updateState(videoId, Downloading(null))
                        // The job is stored under the video id, replacing any earlier entry for
                        // that id.
                        downloader.jobs[videoId] = downloader.scope.launch(
                            Dispatchers.IO,
                            block = YouTubeDownloadLambda(
                                downloader,
                                videoId,
                                nowPlaying.title,
                                nowPlaying.artist,
                                nowPlaying.durationMs,
                                null,
                            ),
                        )
                    }
                    // The notice is shown even when a download for this video was already running.
                    controller.notificationState.value = "Saving to your music…"
                }
            }
            20 -> (receiver as AutoDjController).sourceState.value = SourceState.Genre
            21 -> (receiver as AutoDjController).sourceState.value = SourceState.None
            22 -> {
                val controller = receiver as AutoDjController
                controller.viewModelScope.launch(block = SuspendActionLambda(3, controller, null))
            }
            23 -> (receiver as AutoDjController).playbackPrefs.stopNow()
            24 -> {
                val prefs = (receiver as AutoDjController).playbackPrefs
                prefs.runOnMainThread { prefs.resetRuntimeState() }
            }
            25 -> {
                val prefs = (receiver as AutoDjController).playbackPrefs
                val state = prefs.stateFlow.value

                fun isNonVoiceModeId(id: String): Boolean =
                    VoiceQuality.parseSpec(id) != null || MediaCodecSupport.findByName(id) != null

                // A configured id that parses as a voice-quality spec or a codec name is not
                // treated as an engine package and is dropped.
                val configuredEngine = prefs.resolveEngine()?.takeIf { !isNonVoiceModeId(it) }
                val candidate = configuredEngine ?: run {
                    val availableIds = state.voices.map { it.id }
                    // The fallback takes the first of these two packages that appears among the
                    // available voice ids, in list order.
                    listOf("com.google.android.tts", "com.samsung.SMT").firstOrNull { it in availableIds }
                }
                // The result is null when no package is found or when no activity handles the
                // install intent. Otherwise the intent is returned for the caller to launch.
                return candidate?.let { pkg ->
                    val intent = android.content.Intent("android.speech.tts.engine.INSTALL_TTS_DATA")
                        .setPackage(pkg)
                    // runCatching turns any exception from the package lookup into false.
                    val launchable = runCatching {
                        intent.resolveActivity(prefs.context.packageManager) != null
                    }.getOrDefault(false)
                    if (launchable) intent else null
                }
            }
            26 -> {
                (receiver as AutoDjController).notificationState.value =
                    "Voice setup could not open. Install an English voice in your phone’s text-to-speech settings, then tap Check again."
            }
            27 -> {
                val repo = (receiver as AutoDjController).playlistRepository
                // Flips isEnabled on a copy of the current state and passes the copy to update.
                repo.update(repo.state.value.copy(isEnabled = !repo.state.value.isEnabled))
            }
            28 -> (receiver as AutoDjController).lyricsFetcher.clearProgress()
            else -> {
                // Cancels the running import and marks its progress as cancelled.
                val fetcher = (receiver as AutoDjController).lyricsFetcher
                // The cases above cover ids 0 to 28; every other id, including a negative byte,
                // lands here. The WorkManager request is cancelled before its id is cleared, and
                // the local job is cancelled after that.
                fetcher.importId?.let { WorkManager.getInstance(fetcher.context).cancelWorkById(it) }
                fetcher.importId = null
                fetcher.importJob?.cancel()
                // A null progress stays null, so no cancelled status appears when none was shown.
                fetcher.progressState.value =
                    fetcher.progressState.value?.copyWith(
                        statusLine = "Import cancelled",
                        currentTitle = "Cancelled",
                    )
            }
        }
        return Unit
    }
}
