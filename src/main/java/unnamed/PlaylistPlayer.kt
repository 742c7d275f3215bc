/*
 * Plays a playlist as a Media3 SimpleBasePlayer on the main looper: local files play on two engine
 * decks, and stream items go to one of two adapters. Media3 calls the handle* methods, which
 * change items and currentIndex. prepareAndSeek then loads the current item, and invalidateState
 * makes the framework read getState again. The hand-off to the next item is a set of engine events
 * kept in pendingTransition; tryCompleteTransition switches slotSelector's active slot once the
 * engine's output frame reaches them, and after a crossfade commitPendingTransition unloads the
 * slot that faded out. The queue and position are saved through the load executor, or
 * synchronously by replaceSnapshotItems, and are restored at start. While the shuffle controller
 * runs it owns the decks, and its current track is copied into the list.
 */
package unnamed

import androidx.media3.common.AudioAttributes as OutputAttributes
import androidx.media3.common.MediaItem as MediaEntry
import androidx.media3.common.MediaMetadata as MediaInfo
import androidx.media3.common.MediaMetadata.Builder as MediaInfoBuilder
import androidx.media3.common.MediaItem.Builder as MediaEntryBuilder
import androidx.media3.common.PlaybackException as PlaybackError
import androidx.media3.common.PlaybackParameters as PlaybackSpeed
import androidx.media3.common.Player.Commands as CommandSet
import androidx.media3.common.Player.Commands.Builder as CommandSetBuilder
import androidx.media3.common.SimpleBasePlayer as SessionRegistry
import androidx.media3.common.SimpleBasePlayer.MediaItemData as PlaylistItem
import androidx.media3.common.SimpleBasePlayer.MediaItemData.Builder as PlaylistItemBuilder
import androidx.media3.common.SimpleBasePlayer.PositionSupplier as PositionSources
import androidx.media3.common.SimpleBasePlayer.State as PlaybackSnapshot
import androidx.media3.common.SimpleBasePlayer.State.Builder as PlaybackSnapshotBuilder
import androidx.media3.common.util.Assertions
import com.google.common.collect.ImmutableList as ItemList
import com.google.common.util.concurrent.Futures
import com.google.common.util.concurrent.ListenableFuture
import unnamed.AudioPlayer as ShuffleController
import unnamed.ArtStore as AssetCache
import unnamed.Document as ShuffleTrack
import unnamed.IdleState as ShuffleIdle
import unnamed.LoadingState as ShuffleLoading
import unnamed.PendingSeekState as ShufflePaused
import unnamed.PlayerState as ShuffleState
import unnamed.PlayingState as ShufflePlaying
import unnamed.SplitState.Live as DecksLinked
import unnamed.ResolveTask as PreloadTask
import unnamed.AudioSlotPlayer as SlotSelector
import unnamed.ControlStateStore as OutputSettings
import unnamed.CurveFadeStep as CrossfadeEvent
import unnamed.HoldStep as StartSlotEvent
import unnamed.SilenceStep as StopSlotEvent
import unnamed.EpisodeRepository as StreamInfoStore
import unnamed.OfflineRadioHost as SessionController
import unnamed.PlaybackStateRepository as PlaylistStateRepository
import unnamed.StemSplitManager as DeckLinkController
import unnamed.TrackStore as TrackRepository
import unnamed.UnpluggedPlayer as FadeController
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.garmetix.engine.NativeAudioEngine
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * The nullable sources turn features off: without both playlistSource and metadataSource nothing
 * is restored, and without playlistSource nothing is saved. The two factories are called once,
 * during construction, with the main-looper handler. When a factory returns null, stream items of
 * that kind fall through to the local-file route in prepareAndSeek.
 */
class PlaylistPlayer internal constructor(
    val audioEngine: NativeAudioEngine,
    internal val stateHolder: DeckLinkController,
    val audioOutputs: OutputSettings,
    val slotSelector: SlotSelector,
    val shuffleController: ShuffleController,
    val listenerRegistry: EngineEvents,
    val assetCache: AssetCache,
    val transitionTrackerRef: ListeningTracker,
    val engineWatcher: SessionController,
    val playlistSource: PlaylistStateRepository?,
    val metadataSource: TrackRepository?,
    val streamInfoStore: StreamInfoStore?,
    val fadeController: FadeController?,
    primaryAdapterFactory: (Handler) -> AudioRequest?,
    secondaryAdapterFactory: (Handler) -> YouTubeAudioPlayer?,
) : SessionRegistry(Looper.getMainLooper()) {

    companion object {
        @JvmField
        val AVAILABLE_COMMANDS: CommandSet = CommandSetBuilder().apply {
            // Eighteen command constants, reported in every snapshot that getState builds; the
            // order in which they are listed has no effect on the resulting set.
            addAll(1, 15, 2, 3, 4, 5, 9, 7, 8, 6, 10, 31, 20, 16, 17, 18, 13, 32)
        }.build()

        /**
         * Two entries count as the same media only when both the media id and the local URI are
         * equal. Two entries with equal ids and no local configuration also match, because null
         * equals null.
         */
        @JvmStatic
        fun sameMedia(first: MediaEntry, second: MediaEntry): Boolean {
            if (first.mediaId == second.mediaId) {
                if (first.localConfiguration?.uri == second.localConfiguration?.uri) {
                    return true
                }
            }
            return false
        }

        @JvmStatic
        fun toPlaylistItem(entry: MediaEntry): PlaylistItem {
            var uid = entry.mediaId
            // An empty media id falls back to the string form of the URI. Uids must be unique
            // across the list, because getState asserts this for every snapshot.
            if (uid.length == 0) {
                uid = (entry.localConfiguration?.uri).toString()
            }
            val builder = PlaylistItemBuilder(uid)
            builder.setMediaItem(entry)
            builder.setMediaMetadata(entry.mediaMetadata)
            builder.setIsSeekable(true)
            builder.setIsPlaceholder(false)
            return builder.build()
        }

        /** Carries a known duration of [previous] over to [item] when [item] has none. */
        @JvmStatic
        fun withKnownDuration(item: PlaylistItem, previous: PlaylistItem): PlaylistItem {
            var result = item
            // Example: previous is 180000000 us and the new item is 0, so the result gets
            // 180000000. A new item that already has a positive duration keeps its own.
            if (previous.durationUs > 0L && result.durationUs <= 0L) {
                val builder = result.buildUpon()
                builder.setDurationUs(previous.durationUs)
                result = builder.build()
            }
            return result
        }

        @JvmStatic
        fun channelsOf(config: StreamInfo): Int {
            val channels = config.channelCount
            // Channel counts of zero or below become 2, so every deckLoad call in this class gets
            // a positive count.
            return (channels.takeIf { it > 0 }) ?: 2
        }
    }

    /**
     * Reported in getState. It is set by setPlaybackError and cleared when prepareAndSeek starts a
     * load or when a play request is granted.
     */
    var playbackError: PlaybackError? = null
    var reservedCount = 0
    /**
     * Index into items. Readers go through getOrNull or an explicit range check, so an
     * out-of-range value simply means there is no current item.
     */
    var currentIndex = 0
    // Kept apart from the player's own getPlayWhenReady/setPlayWhenReady.
    @get:JvmName("playWhenReadyValue") @set:JvmName("playWhenReadyValue")
    var playWhenReady = false

    /** 1 repeats the current item, 2 repeats the whole list. */
    // Kept apart from the player's own getRepeatMode/setRepeatMode.
    @get:JvmName("repeatModeValue") @set:JvmName("repeatModeValue")
    var repeatMode = 0
    /**
     * Set from the result of audioEngine.start() in handlePrepare and playSingle; only
     * resetPlayback sets it back to false.
     */
    var engineStarted = false
    /**
     * True once a local file sits on deck 0 or a shuffle track has been adopted; it is cleared
     * before each new load. While it is set, positions come from deck frames instead of the
     * position field.
     */
    var mediaLoaded = false
    /**
     * Set when skipToNext finds no next item or a loop seek fails. getState then reports the ended
     * state, and a later play request restarts the item from 0.
     */
    var playbackEnded = false
    /**
     * Position in milliseconds, used whenever deck frames are not read: before a load, while a
     * stream adapter plays, or while an adapter seek is pending.
     */
    var position = 0L
    /**
     * A play request that arrived while the saved queue was still being restored and the list was
     * still empty.
     */
    var pendingPlay = false
    /**
     * Together with lastPlayState, lastSyncIndex and lastSyncPosition, this holds the values last
     * handed to the load executor. dispatchStateUpdate compares against them so that it skips
     * unchanged saves.
     */
    var lastShuffleEnabled = false
    /**
     * This field and the next few hold what the last getState call saw.
     */
    var lastSnapshotItems: List<PlaylistItem>? = null
    var lastPlayWhenReady = false
    var lastEngineStarted = false
    var lastMediaLoaded = false
    var lastPlaybackEnded = false
    var lastSnapshotIndex = 0
    /**
     * The list the cached id lists were built from. Every change to items assigns a new list, so
     * comparing references tells whether the cached lists are stale.
     */
    var lastQueueSnapshot: List<PlaylistItem>? = null
    /**
     * Set once, in handleRelease; most entry points check it and then do nothing.
     */
    var released = false
    /**
     * Counts as playing when the state is saved. The next play-when-ready request clears it, and
     * if that request is granted it also stops engineWatcher.
     */
    var resumeRequested = false

    /**
     * Increased for every preload batch and on reset; each PreloadTask carries the value that was
     * current when it was queued. Volatile, so a change is visible to the worker threads.
     */
    @Volatile
    var generation = 0
    /**
     * The id list sent last time; StateSyncTask receives the list only when its reference has
     * changed since then, and null otherwise.
     */
    var lastLoadedIds: List<Long>? = null
    var lastPlayState = false
    /**
     * Set when an adapter seek is started. While a remote source is active, getState then reports
     * the position field instead of deck frames.
     */
    var transitionPending = false
    /**
     * When set, seeks and play or pause requests are passed to it as command objects instead of
     * being handled here.
     */
    var commandSink: CommandSink? = null
    /**
     * Increased on every prepare and every cancelled load.
     */
    var seekGeneration = 0L
    var pendingLoadFuture: Future<*>? = null
    /**
     * cancelPendingFuture cancels this and waits for pendingLoadFuture.
     */
    var loadCancellation: LoadCancellation? = null

    /**
     * The prepared hand-off to the next item on the other slot, or null. Volatile, so a value
     * written on another thread is seen here.
     */
    @Volatile
    var pendingTransition: PendingTransition? = null
    var unusedIndex = 0
    var unusedLabel: String? = null
    var unusedCallback: ((Handler) -> Any?)? = null
    /**
     * True from the moment tryCompleteTransition finishes a crossfade until
     * commitPendingTransition unloads the slot that faded out.
     */
    var crossfadePending = false
    /**
     * True while a stream adapter owns playback; local loads set it to false. While it is true and
     * the engine has started, getState reports buffering for the current item.
     */
    var playing = false
    /**
     * Set in init when a saved queue is about to be restored. Play requests made before any items
     * arrive are then stored in pendingPlay.
     */
    var restoring = false

    /**
     * Main-looper handler: it is passed to both adapter factories and runs progressTicker.
     */
    val handler = Handler(Looper.getMainLooper())
    val primaryAdapter: AudioRequest? = primaryAdapterFactory(handler)
    val secondaryAdapter: YouTubeAudioPlayer? = secondaryAdapterFactory(handler)
    // Kept apart from the player's own getVolume/setVolume.
    @get:JvmName("volumeValue") @set:JvmName("volumeValue")
    var volume = 1.0f
    /**
     * Single-thread workers, so tasks of each kind run one at a time in the order they were
     * submitted: trackExecutor runs preload batches, and loadExecutor runs the restore and the
     * state saves.
     */
    val trackExecutor: ExecutorService = Executors.newSingleThreadExecutor(WorkerThreadFactory(1))
    val loadExecutor: ExecutorService = Executors.newSingleThreadExecutor(WorkerThreadFactory(0))
    var items: List<PlaylistItem> = emptyList()
    /**
     * Runs on the main thread and is cancelled in handleRelease. SupervisorJob keeps one failed
     * collector from cancelling the others.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    var snapshotCurrentIndex = -1
    var cachedIdList: List<Long> = emptyList()
    var cachedLabelList: List<String> = emptyList()
    /**
     * Both start at -1, so the first dispatch with a valid current index counts as a change of
     * item.
     */
    var lastSyncPosition = -1L
    var lastSyncIndex = -1
    /**
     * Registered with listenerRegistry in init and removed again in handleRelease.
     */
    val engineListener = PlayerEngineListener(this)
    // The track the Auto-DJ moved on to (its session's hand-on) becomes the current item; its deck plays on.
    val handOnListener = MediaListener { item ->
        if (!released && item.localConfiguration != null && item.mediaId != currentMediaEntry()?.mediaId) playShuffleItem(item)
    }

    /**
     * Kotlin runs this block in declaration order, so progressTicker, playbackSpeed,
     * primaryExecutor and lastCompletedPosition, which are declared below it, are not yet assigned
     * while it runs.
     */
    init {
        // playWhenReady is still false here, so the shuffle controller starts in the stopped
        // state.
        shuffleController.setRunning(playWhenReady)
        // The shuffle controller starting, or the decks becoming linked, means another owner takes
        // the decks, so any load in flight and any prepared hand-off are dropped.
        shuffleController.onStart = { forgetHandoff() }
        scope.launch { stateHolder.state.collect { if (it is DecksLinked) forgetHandoff() } }
        if (fadeController != null) {
            fadeController.setCallback(FadeListener(this))
        }
        listenerRegistry.listeners.add(engineListener)
        shuffleController.sessionStore.listeners.add(handOnListener)
        // A restore is queued only when both sources exist; until it completes, restoring makes
        // handleSetPlayWhenReady hold requests made on an empty list.
        if (playlistSource != null && metadataSource != null) {
            restoring = true
            loadExecutor.execute(PlayerTask(3, this))
        }
    }

    /**
     * Posted to handler once the engine starts, and removed on reset and on release.
     */
    val progressTicker = PlayerTicker(1, this)

    /**
     * Speed of the loaded rendering relative to the track. framesToMs multiplies deck positions by
     * it, and handleSeek divides target positions by it. Most resets set it back to 1.0.
     */
    @Volatile
    var playbackSpeed = 1.0
    val primaryExecutor: ExecutorService = Executors.newSingleThreadExecutor(WorkerThreadFactory(2))
    /**
     * Output frame of the last completed transition; Long.MIN_VALUE until one completes.
     */
    var lastCompletedPosition = Long.MIN_VALUE

    /**
     * Cancels any pending transition and unloads its slot unless it is the active one.
     */
    fun cancelPendingTransition() {
        val transition = pendingTransition ?: return
        releaseTransitionIds(transition)
        pendingTransition = null
        // When the transition targets the active slot, unloading it would silence the current
        // item, so only a different slot is stopped and unloaded.
        if (transition.slot() != getActiveOutputIndex()) {
            audioEngine.deckSetPlaying(transition.slot(), false)
            audioEngine.deckUnload(transition.slot())
        }
    }

    /**
     * Cancels the engine events and sets the frame to -1, which isTransitionReached and
     * pendingTransitionInfo treat as not scheduled. The transition itself stays in
     * pendingTransition.
     */
    fun releaseTransitionIds(transition: PendingTransition) {
        for (id in transition.eventIds()) audioEngine.cancelScheduled(id.toLong())
        transition.setEventIds(emptyList())
        transition.setScheduledFrame(-1L)
    }

    /** Hands the item at [index] and the one after it to the preload worker. */
    fun preloadNeighbors(index: Int, force: Boolean) {
        if (!released) {
            // Increased even when no item is in range, so any batch already queued belongs to an
            // older generation.
            generation++
            val currentGeneration = generation
            // Example: with 5 items and index 4, only 4 is in range, so one pair is sent; with
            // index -1, only 0 is in range.
            val indices = listOf(index, index + 1).filter { it >= 0 && it < items.size }
            val pairs = indices.map { it to items[it].mediaItem }
            if (!pairs.isEmpty()) {
                trackExecutor.execute(PreloadTask(ArrayList(pairs), currentGeneration, this, force))
                return
            }
        }
    }

    /**
     * Unlike cancelPendingTransition, this leaves both decks loaded and playing as they are, and
     * it does not reset the transition's event ids or frame.
     */
    fun dropPendingTransition() {
        val transition = pendingTransition ?: return
        pendingTransition = null
        val engine = audioEngine
        for (id in transition.eventIds()) {
            engine.cancelScheduled(id.toLong())
        }
    }

    /**
     * Returns to a fully stopped state: loads and hand-offs are cancelled, linked decks, fade and
     * shuffle are stopped, both adapters are let go, and both decks are unloaded. playWhenReady,
     * engineStarted and mediaLoaded all end up false.
     */
    fun resetPlayback() {
        cancelPendingFuture()
        cancelPendingTransition()
        playWhenReady = false
        engineStarted = false
        mediaLoaded = false
        playbackEnded = false
        // Any preload already queued now belongs to an older batch.
        generation++
        handler.removeCallbacks(progressTicker)
        if (stateHolder.isBusy) stateHolder.reset(true)
        val fade = fadeController
        if (fade != null && fade.isBusy) {
            fadeController.stop(false)
        }
        playbackSpeed = 1.0
        shuffleController.stop()
        // Pauses both decks; finishTransition does nothing here because the pending transition was
        // already cleared above.
        applyVolumeRoute(false)
        syncRemoteProgress()
        primaryAdapter?.release()
        secondaryAdapter?.stop()
        playing = false

        // Flush audio pipeline so stale data doesn't play
        audioEngine.stop()
        // Both slots are unloaded, so the next prepare starts from empty decks.
        audioEngine.deckUnload(0)
        audioEngine.deckUnload(1)
    }

    /**
     * A transition counts as reached when it is scheduled (frame of 0 or more), its slot holds
     * audio, and the engine's output frame is at or past the scheduled frame. Example: scheduled
     * at 480000, output frame 479999 gives false, and 480000 gives true.
     */
    fun isTransitionReached(transition: PendingTransition): Boolean {
        if (transition.scheduledFrame() >= 0L) {
            val slot = transition.slot()
            val engine = audioEngine
            if ((engine.deckDurationFrames(slot) > 0L)) {
                val progress = engine.timeline
                if (progress != null && progress.outputFrame >= transition.scheduledFrame()) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Loads the current item so that it starts at l ms, and reports whether the load started. A
     * primary stream goes to primaryAdapter, a secondary remote item goes to prepareSourceAt, and
     * anything else is loaded from its local path onto deck 0. A failed local load resets playback
     * and returns false.
     */
    fun prepareAndSeek(l: Long): Boolean {
        cancelPendingFuture()
        seekGeneration += 1L
        // The finished crossfade is committed first, so its faded-out slot is unloaded before any
        // hand-off not yet reached is cancelled.
        commitPendingTransition()
        cancelPendingTransition()

        if (stateHolder.isBusy) stateHolder.reset(true)
        val fade = fadeController
        if (fade != null && fade.isBusy) {
            fadeController.stop(false)
        }
        playbackSpeed = 1.0
        shuffleController.stop()
        slotSelector.stop()
        mediaLoaded = false
        playbackEnded = false
        // Negative starts are clamped to 0; position is what getState reports until deck frames
        // can be read.
        position = l.coerceAtLeast(0L)

        val mp = items.getOrNull(currentIndex)
        playbackError = null
        var defaultRate = 48000

        // The adapter check is part of the condition: without primaryAdapter, a primary stream
        // falls through to the local-file route below.
        if (mp != null && StreamItems.isPrimaryStream(mp.mediaItem) && primaryAdapter != null) {
            secondaryAdapter?.stop()
            val mPrimary = primaryAdapter ?: return false
            syncRemoteProgress()
            val config = audioEngine.getOutputStats()
            val sampleRate = config.sampleRateHz.takeIf { it > 0 } ?: defaultRate
            val channels = channelsOf(config)
            // Marks adapter ownership before the load, so getState reports buffering from now on.
            playing = true
            mediaLoaded = false
            val index = currentIndex
            // A start of 0 is passed as null. The callback receives the index and item captured
            // here, not the live currentIndex.
            mPrimary.load(
                mp.mediaItem,
                if (l > 0L) l else null,
                sampleRate,
                channels,
                volume,
                PrimaryLoadCallback(this, index, mp)
            )
            invalidateState()
            return true
        }
        if (mp != null && RemoteItems.isSecondary(mp.mediaItem) && secondaryAdapter != null) {
            return prepareSourceAt(mp, l)
        }

        // Clear streaming adapters on local playback
        syncRemoteProgress()
        primaryAdapter?.release()
        secondaryAdapter?.stop()
        playing = false
        // A rendering at another speed may have left deck 0 at a different rate; a local file
        // always plays at 1.0.
        audioEngine.deckSetRate(1.0f, 0)
        val localPath = mp?.mediaItem?.localConfiguration?.uri?.path
        // Items without a local path, or with a blank one, end in resetPlayback and a false
        // result.
        if (mp != null && localPath != null && !localPath.isBlank()) {
            val config = audioEngine.getOutputStats()
            val configRate = config.sampleRateHz.takeIf { it > 0 }
            if (configRate != null) defaultRate = configRate
            val sampleRate = defaultRate
            val channels = channelsOf(config)
            // The sample rate is the output rate when it is known, and 48000 otherwise; a failed
            // load stops everything.
            if (!audioEngine.deckLoad(localPath, 0, sampleRate, channels)) {
                resetPlayback()
                invalidateState()
                return false
            }
            mediaLoaded = true
            val startMs = position
            if (startMs > 0L) {
                // Example: a position of 1500 ms at 48000 Hz seeks to frame 72000.
                audioEngine.deckSeek(0, startMs * sampleRate / 1000L)
            }
            audioEngine.deckSetGain(1.0f, 0)
            // The slot starts playing only if the engine is already running and playback was
            // requested. Otherwise handlePrepare() or handleSetPlayWhenReady starts it later.
            audioEngine.deckSetPlaying(0, engineStarted && playWhenReady)
            // Stores the deck's duration in the current item, so getState reports it.
            updateDuration(0, sampleRate)
            val mediaId = mp.mediaItem.mediaId
            val title = mp.mediaItem.mediaMetadata.title
            // Media ids that are not numbers are reported as a null track id.
            transitionTrackerRef.onTrackStarted(
                mediaId.toLongOrNull(),
                title?.toString(),
                FrameMath.framesToMillis(sampleRate, audioEngine.deckDurationFrames(0))
            )
            invalidateState()
            return true
        }
        resetPlayback()
        invalidateState()
        return false
    }

    /**
     * Hands the item to secondaryAdapter, starting at l ms. Deck 0 is paused and set back to rate
     * 1 first. The result is false only when there is no secondary adapter.
     */
    fun prepareSourceAt(mf: PlaylistItem, l: Long): Boolean {
        val mSecondary = secondaryAdapter ?: return false
        playbackSpeed = 1.0
        syncRemoteProgress()
        primaryAdapter?.release()
        val config = audioEngine.getOutputStats()
        val sampleRate = config.sampleRateHz.takeIf { it > 0 } ?: 48000
        val channels = channelsOf(config)

        // Kill engine audio outputs so stale data doesn't leak through
        audioEngine.deckSetPlaying(0, false)
        audioEngine.deckSetRate(1.0f, 0)

        // From here on getState reports buffering and takes positions from the position field.
        playing = true
        mediaLoaded = false
        val index = currentIndex
        val startMs = l.coerceAtLeast(0L)
        mSecondary.play(mf.mediaItem, startMs, sampleRate, channels, PlaybackCallback(this, index, startMs, mf))
        invalidateState()
        return true
    }

    /**
     * Returns the index of the next item to advance to, or null if there is none.
     */
    fun getNextIndex(): Int? {
        // Example: with 3 items at index 2, repeat mode 0 gives null and mode 2 gives 0. With a
        // single item in mode 2 the result is null, since wrapping would land on the same item.
        // Mode 1 always gives null.
        if (repeatMode == 1) return null
        if (currentIndex + 1 < items.size) return currentIndex + 1
        if (repeatMode == 2 && items.size > 1) return 0
        return null
    }

    fun getSampleRate(): Int {
        // Every sample-rate read in this class falls back to 48000 when the output stats report
        // none.
        return audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
    }

    /**
     * Hands the current queue state to the load executor, but only when the item, the playing
     * state or the shuffle state changed, when [force] is set, or after a position jump of 5 s.
     */
    fun dispatchStateUpdate(force: Boolean) {
        if (!released && playlistSource != null && !items.isEmpty()) {
            // While something is loaded, the position comes from the active deck, scaled by
            // playbackSpeed.
            val posMs = if (mediaLoaded) {
                val sampleRate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
                framesToMs(getActiveOutputIndex(), sampleRate)
            } else {
                position
            }
            // A pending resume counts as playing, so a restore resumes it.
            val isPlaying = playWhenReady || resumeRequested
            val shuffle = shuffleController.isNotIdle()
            // Example: last saved at 10000 ms; 14999 ms is a jump of 4999 and saves nothing on
            // position alone, while 15000 ms saves.
            val posChanged = abs(posMs - lastSyncPosition) >= 5000L
            val metaChanged = currentIndex != lastSyncIndex ||
                isPlaying != lastPlayState ||
                shuffle != lastShuffleEnabled ||
                force
            if (posChanged || metaChanged) {
                // The id lists are rebuilt only when items is a new list.
                if (lastQueueSnapshot !== items) {
                    cachedIdList = items.mapNotNull { mp -> mp.mediaItem.mediaId.toLongOrNull() }
                    cachedLabelList = items.mapNotNull { mp -> StreamItems.streamId(mp.mediaItem) }
                    lastQueueSnapshot = items
                }
                val ids = cachedIdList
                val streamIds = cachedLabelList
                if (!ids.isEmpty() || !streamIds.isEmpty()) {
                    // When the current item has no id, nothing is saved and the last* fields keep
                    // their values, so the next call tries again.
                    val idx = findPlayableCount()
                    if (idx != null) {
                        lastSyncPosition = posMs
                        lastSyncIndex = currentIndex
                        lastPlayState = isPlaying
                        lastShuffleEnabled = shuffle
                        // StateSyncTask gets null when the ids list is the same reference as last
                        // time.
                        val newIds = if (ids !== lastLoadedIds) ids else null
                        lastLoadedIds = ids
                        loadExecutor.execute(StateSyncTask(this, newIds, idx, posMs, isPlaying, shuffle, streamIds))
                    }
                }
            }
        }
    }

    /** Playback position of [slot] in milliseconds, scaled by the playback speed. */
    fun framesToMs(slot: Int, sampleRate: Int): Long {
        // FrameMath turns the deck's frames into milliseconds of the loaded rendering. Multiplying
        // by playbackSpeed gives milliseconds of the track, so at speed 1.5, 96000 frames at 48000
        // Hz give 3000 ms.
        return (FrameMath.framesToMillis(sampleRate, audioEngine.deckPositionFrames(slot)) * playbackSpeed).roundToLong()
    }

    /**
     * Loads the entry's local file into slot, paused, with the transition's rate and gain (1.0
     * when there are no params). The result is false for an entry with no local path, a failed
     * load or a failed start-offset seek; in the last case the slot is unloaded again.
     */
    fun loadTrackOnEngine(entry: MediaEntry, slot: Int, params: TransitionParams?): Boolean {
        val path = entry.localConfiguration?.uri?.path ?: return false
        val engine = audioEngine
        engine.deckSetRate(params?.rate() ?: 1.0f, slot)
        engine.deckSetGain(params?.volume() ?: 1.0f, slot)
        if (engine.deckLoad(path, slot, getSampleRate(), channelsOf(engine.getOutputStats()))) {
            // Example: a start offset of 250.0 ms at 48000 Hz seeks to frame 12000.
            if (params != null && params.startOffsetMs() > 0.0 &&
                !engine.deckSeek(slot, (params.startOffsetMs() * getSampleRate() / 1000.0).toLong())
            ) {
                engine.deckUnload(slot)
                return false
            }
            engine.deckSetPlaying(slot, false)
            return true
        }
        return false
    }

    /**
     * Writes the slot's duration, in microseconds, into the item at currentIndex, so callers set
     * currentIndex to the item on slot first. Nothing changes when the slot is empty or there is
     * no current item.
     */
    fun updateDuration(slot: Int, sampleRate: Int) {
        val frames = audioEngine.deckDurationFrames(slot)
        if (frames > 0L) {
            val mp = items.getOrNull(currentIndex) ?: return
            val builder = mp.buildUpon()
            builder.setDurationUs(FrameMath.framesToMillis(sampleRate, frames) * 1000L)
            val newMp = builder.build()
            // A new list is assigned rather than the old one being changed in place.
            val list = items.toMutableList()
            list[currentIndex] = newMp
            items = list
        }
    }

    /**
     * Rebuilds the queue to restore from the saved state, blocking the calling thread for every
     * read. The result is null when a source is missing, nothing was saved, or no saved entry can
     * be rebuilt. A saved stream queue takes precedence over saved track ids as long as
     * primaryAdapter exists.
     */
    fun fetchPlaylist(): RestoredQueue? {
        val src = playlistSource ?: return null
        val meta = metadataSource ?: return null
        val saved = runBlocking { src.savedState.first() } ?: return null
        val positionMs = saved.positionMs
        // Saved ids that are not numbers are dropped.
        val trackIds = saved.queueTrackIds.mapNotNull { it.toLongOrNull() }
        val savedIndex = saved.currentIndex
        if (!saved.podcastQueue.isEmpty() && primaryAdapter != null) {
            val streamEpisodes = ArrayList<MediaEntry>()
            for (streamId in saved.podcastQueue) {
                val info = runBlocking { streamInfoStore?.loadEpisode(streamId) }
                val entry = if (info != null) StreamItems.fromStreamInfo(info) else null
                // Episodes that can't be loaded or converted are skipped.
                if (entry != null) streamEpisodes.add(entry)
            }
            if (!streamEpisodes.isEmpty()) {
                // A stream queue is always restored paused, with its index clamped into the
                // rebuilt list.
                return RestoredQueue(
                    streamEpisodes,
                    savedIndex.coerceIn(0, streamEpisodes.lastIndex),
                    positionMs.coerceAtLeast(0L),
                    false
                )
            }
        }
        if (!trackIds.isEmpty()) {
            val records = runBlocking { trackIds.mapNotNull { meta.findById(it) } }
            val recordById = records.associateBy { it.id }
            val ordered = ArrayList<MediaEntry>()
            // Keeps the saved order and skips ids whose record is missing or can't be converted.
            for (id in trackIds) {
                val record = recordById[id]
                val entry = if (record != null) TrackConversions.toMediaEntry(record) else null
                if (entry != null) ordered.add(entry)
            }
            if (!ordered.isEmpty()) {
                // Example: saved ids 7, 9, 12 at index 2, with 9 missing: the list is 7, 12, id 12
                // is found at 1, and the saved position is kept. If 12 were the one missing, index
                // 2 would be clamped to 1 and the position reset to 0, since a different track is
                // current.
                val targetTrackId = trackIds.getOrNull(savedIndex)
                val newIndex = ordered.indexOfFirst { it.mediaId.toLongOrNull() == targetTrackId }
                return RestoredQueue(
                    ordered,
                    if (newIndex >= 0) newIndex else savedIndex.coerceIn(0, ordered.lastIndex),
                    if (newIndex >= 0) positionMs.coerceAtLeast(0L) else 0L,
                    saved.playWhenReady,
                    saved.autoDj
                )
            }
        }
        return null
    }

    /**
     * Pauses both decks and clears playWhenReady before the error is published, so the snapshot
     * shows a stopped player.
     */
    fun setPlaybackError(message: String) {
        playWhenReady = false
        applyVolumeRoute(false)
        playbackError = PlaybackError(message, null, PlaybackError.ERROR_CODE_UNSPECIFIED)
        invalidateState()
    }

    /**
     * Adds the time that passed since the last call to the listened time, as long as playback
     * went on steadily in between.
     */
    fun updatePlaybackMetrics() {
        // Each call compares wall-clock time and deck position with the values stored on the
        // previous call.
        if (mediaLoaded) {
            val size = items.size
            val index = currentIndex
            if (index >= 0 && index < size) {
                val slot = getActiveOutputIndex()
                val engine = audioEngine
                val sampleRate = engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
                val positionMs = framesToMs(slot, sampleRate)
                val durationMs = FrameMath.framesToMillis(sampleRate, engine.deckDurationFrames(slot))
                // Counts as playing only while play is requested, the slot holds audio and the
                // engine has not finished it.
                val isPlaying = playWhenReady && (engine.deckDurationFrames(slot) > 0L) && !engine.hasFinishedDeck(slot)

                val tracker = transitionTrackerRef
                val reportState = tracker.session
                tracker.refresh()
                val enabled = (tracker.settings.state.value as TrackingSettings).enabled
                var dt = 0L
                // With tracking disabled, the session is cleared, so enabling it again starts
                // without a previous tick.
                if (!enabled) {
                    reportState.listenedMs = 0L
                    reportState.lastTickAt = null
                    reportState.wasPlaying = false
                    return
                }
                if (durationMs > 0L) {
                    tracker.durationSink?.setDuration(durationMs)
                }
                val now = SystemClock.elapsedRealtime()
                val prevTime = reportState.lastTickAt
                if (prevTime != null) {
                    dt = now - prevTime.toLong()
                }
                val dp = positionMs - reportState.lastPositionMs
                // Example: dt is 1000 ms and dp is 1020 ms; dp is within 2 * 1000 + 100, so
                // min(1000, 1020) = 1000 ms is added. A 5000 ms jump from a seek goes past that
                // bound, and a gap of more than 2000 ms between calls is too long, so neither adds
                // anything.
                if (reportState.wasPlaying && isPlaying && 1L <= dt && dt < 2001L && 1L <= dp && dp <= 2L * dt + 100L) {
                    val listened = reportState.listenedMs
                    reportState.listenedMs = min(dt, dp) + listened
                }
                // Stored on every enabled call, including ones that added nothing, so the next
                // interval starts here.
                reportState.lastTickAt = now
                reportState.lastPositionMs = positionMs
                reportState.wasPlaying = isPlaying
            }
        }
    }

    /**
     * Hands the local position of the current primary stream item to the primary adapter.
     */
    fun syncRemoteProgress() {
        // Saves only while a local rendering of the current primary stream is loaded (mediaLoaded
        // and not playing) and the adapter still holds that same stream. The position comes from
        // deck 0, and the duration is converted from microseconds to milliseconds, with unknown
        // values becoming 0.
        val p = primaryAdapter
        if (p != null && mediaLoaded && isCurrentStreamed() && !playing) {
            val mp = items.getOrNull(currentIndex)
            if (mp != null) {
                val sourceId = StreamItems.streamId(mp.mediaItem)
                if (sourceId != null && p.currentStreamId() == sourceId) {
                    val sampleRate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
                    p.saveProgress(
                        framesToMs(0, sampleRate),
                        mp.durationUs.coerceAtLeast(0L) / 1000L,
                        sourceId
                    )
                }
            }
        }
    }

    /**
     * Builds the snapshot the framework publishes, and also keeps copies of the fields it read in
     * the last* fields.
     */
    override fun getState(): PlaybackSnapshot {
        val slot = getActiveOutputIndex()
        val size = items.size
        val index = currentIndex
        val hasCurrentItem = index >= 0 && index < size
        val sampleRate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
        val streamed = hasCurrentItem && isCurrentStreamed()
        val downloadable = hasCurrentItem && canUseFallback()
        // A remote source counts as active when the primary adapter is playing a streamed item or
        // the secondary adapter is loading a fallback item.
        val remoteActive = (streamed && primaryAdapter?.isPlaying() == true) ||
            (downloadable && secondaryAdapter?.loading == true)
        val hasPending = remoteActive && position >= 0L && transitionPending
        val posMs = if (hasCurrentItem) {
            if (!playing && !hasPending) {
                if (mediaLoaded) framesToMs(slot, sampleRate) else position
            } else {
                position
            }
        } else 0L
        // Playback state: 1 idle, 2 buffering, 3 ready, 4 ended
        val pbState = if (hasCurrentItem && engineStarted && playing) 2
            else if (!hasCurrentItem || !engineStarted || !mediaLoaded) 1
            else if (playbackEnded) 4
            else if (!remoteActive) 3
            else 2
        // For primary streams, the speed reported is the value stored by
        // handleSetPlaybackParameters; everything else reports 1.0.
        val speed = if (streamed) volume else 1.0f

        val list = items
        lastSnapshotItems = list
        snapshotCurrentIndex = currentIndex
        val availPlayWhenReady = playWhenReady
        lastPlayWhenReady = availPlayWhenReady
        lastEngineStarted = engineStarted
        lastMediaLoaded = mediaLoaded
        lastPlaybackEnded = playbackEnded
        lastSnapshotIndex = 0

        // State.Builder() starts from the idle defaults (no commands, idle, empty playlist,
        // increments 5000/15000/3000).
        val builder = PlaybackSnapshotBuilder()
        builder.setAvailableCommands(AVAILABLE_COMMANDS)
        builder.setPlaybackState(pbState)
        builder.setPlayWhenReady(availPlayWhenReady && hasCurrentItem, 1)
        builder.setRepeatMode(repeatMode)
        val uids = HashSet<Any?>()
        for (i in 0 until list.size) {
            // Assertions.checkArgument throws IllegalArgumentException on the first uid seen
            // twice, so a list with duplicate uids fails here.
            Assertions.checkArgument(uids.add(list[i].uid), "Duplicate MediaItemData UID in playlist")
        }
        builder.setPlaylist(ItemList.copyOf(list))
        builder.setCurrentMediaItemIndex(if (hasCurrentItem) currentIndex else -1)
        // The position extrapolates only while the state is ready and play is requested; otherwise
        // it stays at posMs.
        val positionSpeed = if (pbState == 3 && playWhenReady) speed else 0.0f
        builder.setContentPositionMs(PositionSources.getExtrapolating(posMs, positionSpeed))
        builder.setPlaybackParameters(PlaybackSpeed(speed))
        builder.setPlayerError(playbackError)
        // Streamed items are reported with a different content type from local ones.
        val usage = if (streamed) 1 else 2
        builder.setAudioAttributes(OutputAttributes.Builder().setContentType(usage).build())
        return builder.build()
    }

    /** Saves the current queue state synchronously. */
    fun replaceSnapshotItems() {
        // Unlike dispatchStateUpdate, this does no change detection and no caching, and it blocks
        // until the repository has saved.
        val repository = playlistSource
        if (!released && repository != null) {
            syncRemoteProgress()
            val trackIds = items.mapNotNull { mp -> mp.mediaItem.mediaId.toLongOrNull() }
            val streamIds = items.mapNotNull { mp -> StreamItems.streamId(mp.mediaItem) }
            if (!trackIds.isEmpty() || !streamIds.isEmpty()) {
                // The saved index counts only the items that have ids, which matches the id lists
                // saved with it.
                val pendingIdx = findPlayableCount()
                if (pendingIdx != null) {
                    val playbackMs = if (mediaLoaded) {
                        val sampleRate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
                        framesToMs(getActiveOutputIndex(), sampleRate)
                    } else {
                        position
                    }
                    runBlocking { repository.savePlaybackState(trackIds.map { it.toString() }, pendingIdx, playbackMs, playWhenReady, shuffleController.isNotIdle(), podcastQueueIds = streamIds) }
                }
            }
        }
    }

    /**
     * Counts the items before the current one that have a track id or a stream id, or
     * returns null when the current item has neither.
     */
    fun findPlayableCount(): Int? {
        // Example: the items are track 5, an entry with neither a numeric id nor a stream id, and
        // track 8, with current index 2: the result is 1, because only track 5 before it has an
        // id.
        val entry = items.getOrNull(currentIndex)?.mediaItem ?: return null
        if (entry.mediaId.toLongOrNull() == null && StreamItems.streamId(entry) == null) {
            return null
        }
        return items.take(currentIndex).count { mp ->
            val previous = mp.mediaItem
            !(previous.mediaId.toLongOrNull() == null && StreamItems.streamId(previous) == null)
        }
    }

    /**
     * With play false: the hand-off is completed or released, the shuffle controller is stopped,
     * and both decks are paused. With play true and no commandSink: the active deck runs, and the
     * other one does too while the engine crossfades or the decks are linked. With play true and a
     * commandSink, nothing changes.
     */
    fun applyVolumeRoute(play: Boolean) {
        if (!play) finishTransition()
        if (!play || commandSink == null) {
            val size = items.size
            val index = currentIndex
            // Even when play is requested, the decks run only with a started engine, a loaded
            // current item, and the player not released.
            val active = play && engineStarted && mediaLoaded && index >= 0 && index < size && !released
            shuffleController.setRunning(active)
            val engine = audioEngine
            if (!active) {
                engine.deckSetPlaying(0, false)
                engine.deckSetPlaying(1, false)
                return
            }
            engine.deckSetPlaying(getActiveOutputIndex(), true)
            if (engine.isTransitionActive || stateHolder.state.value is DecksLinked) {
                engine.deckSetPlaying(1 - getActiveOutputIndex(), true)
                return
            }
        }
    }

    /**
     * Loads the current item if it is neither loaded nor streaming, then starts the engine once. A
     * failed load returns before the engine is started. If the engine fails to start,
     * play-when-ready is dropped.
     */
    override fun handlePrepare(): ListenableFuture<*> {
        if (items.getOrNull(currentIndex) != null && !released) {
            if (!mediaLoaded && !playing && !prepareAndSeek(position)) {
                return Futures.immediateVoidFuture()
            }
            if (!engineStarted) {
                engineStarted = audioEngine.start()
                if (engineStarted) {
                    // Output settings are applied only after a successful start, and then the
                    // decks follow the current play request.
                    audioOutputs.apply(audioOutputs.state.value as OutputConfig)
                    applyVolumeRoute(playWhenReady)
                    handler.removeCallbacks(progressTicker)
                    handler.post(progressTicker)
                } else {
                    playWhenReady = false
                    applyVolumeRoute(false)
                }
            }
            return Futures.immediateVoidFuture()
        }
        return Futures.immediateVoidFuture()
    }

    /** Finishes a crossfade that has taken over the other slot: the old slot is stopped and unloaded. */
    fun commitPendingTransition() {
        // Runs only after tryCompleteTransition has completed a crossfade. By then the active slot
        // already points at the new track, so 1 - currentSlot is the slot that faded out.
        if (!crossfadePending) return
        // Cleared first, so a second call does nothing.
        crossfadePending = false
        val selector = slotSelector
        val previousSlot = 1 - selector.currentSlot
        val engine = selector.engine
        engine.deckSetPlaying(previousSlot, false)
        engine.deckUnload(previousSlot)
        engine.cancelTransition()
        // Active slot 1 leaves the mix at 1.0 and slot 0 at 0.0, the same mapping
        // scheduleTransition uses for its target.
        val crossfade = if (getActiveOutputIndex() == 1) 1.0f else 0.0f
        audioEngine.setCrossfade(crossfade)
    }

    /**
     * Add, remove and set all pass through here. The current item keeps its place when it
     * survives. When it is dropped, or when there was none, the item now at its index is prepared
     * from 0.
     */
    override fun handleReplaceMediaItems(fromIndex: Int, toIndex: Int, newItems: List<MediaEntry>): ListenableFuture<*> {
        val start = fromIndex.coerceIn(0, items.size)
        val end = toIndex.coerceIn(start, items.size)
        if (start == end && newItems.isEmpty()) {
            return Futures.immediateVoidFuture()
        }
        val current = items.getOrNull(currentIndex)
        var newIndex = currentIndex
        val replacements = newItems.map { entry ->
            val existing = items.subList(start, end).firstOrNull { sameMedia(it.mediaItem, entry) }
            var item = toPlaylistItem(entry)
            if (existing != null) {
                item = withKnownDuration(item, existing)
            }
            item
        }
        val currentReplaced = start <= newIndex && newIndex < end
        var matchIndex = -1
        if (currentReplaced && current != null) {
            matchIndex = replacements.indexOfFirst { sameMedia(it.mediaItem, current.mediaItem) }
        }
        // The current item is lost when there was none, or when it lies in the replaced range and
        // no replacement matches it; its listening then ends as interrupted.
        val currentLost = current == null || (currentReplaced && matchIndex < 0)
        if (currentLost) {
            updatePlaybackMetrics()
            transitionTrackerRef.onTrackEnded(TrackEndReason.Interrupted)
        }
        // Any hand-off is settled while the indexes it refers to are still valid.
        finishTransition()
        items = items.take(start) + replacements + items.drop(end)
        if (items.isEmpty() || current == null) {
            newIndex = 0
        } else if (newIndex >= start) {
            if (newIndex >= end) {
                // Example: items A B C D with D current at 3; replacing 1..3 (B C) with X gives A
                // X D, and 1 + 3 - 2 puts D at 2.
                newIndex = replacements.size + newIndex - (end - start)
            } else if (matchIndex >= 0) {
                newIndex = start + matchIndex
            } else {
                // When the current item was replaced without a match, the index stays at start,
                // clamped into the shorter list.
                newIndex = start.coerceAtMost(items.lastIndex)
            }
        }
        currentIndex = newIndex
        // An empty list resets playback; a lost current item reloads whatever is now at the index.
        if (items.isEmpty()) {
            position = 0L
            resetPlayback()
        } else if (currentLost) {
            prepareAndSeek(0L)
        }
        preloadNeighbors(currentIndex, false)
        invalidateState()
        return Futures.immediateVoidFuture()
    }

    /** Makes the shuffle controller's current track the current item, adding it when needed. */
    fun applyShuffleTrack() {
        val controller = shuffleController
        val currentId = controller.position()
        var built: MediaEntry? = null
        // The number is converted into the same text form as media ids, so they can be compared.
        val id = currentId?.toLong()?.toString()
        if (id != null) {
            val currentMediaId = items.getOrNull(currentIndex)?.mediaItem?.mediaId
            if (currentMediaId != id) {
                val existing = items.firstOrNull { it.mediaItem.mediaId == id }
                var entry = existing?.mediaItem
                if (existing == null || entry == null) {
                    // Only a state that carries a current track yields one; idle gives nothing to
                    // build.
                    val track: ShuffleTrack? = when (val state = controller.stateFlow.value as ShuffleState) {
                        is ShuffleLoading -> state.current
                        is ShufflePlaying -> state.current
                        is ShufflePaused -> state.current
                        ShuffleIdle -> null
                    }
                    if (track != null) {
                        // The Auto-DJ's track is a library track: its file comes from the track table.
                        val resolver = metadataSource
                        if (resolver != null) {
                            // Blocks while the track record is looked up; a missing or blank file
                            // path leaves nothing to build.
                            val url = runBlocking { resolver.findById(track.id) }?.filePath?.takeIf { it.isNotBlank() }
                            if (url != null) {
                                val entryBuilder = MediaEntryBuilder()
                                val trackId = track.id.toString()
                                entryBuilder.setMediaId(trackId)
                                entryBuilder.setUri(android.net.Uri.fromFile(java.io.File(url)))
                                val metadata = MediaInfoBuilder()
                                metadata.setTitle(track.title)
                                val artist = track.artist
                                // A missing artist becomes an empty string.
                                metadata.setArtist(artist ?: "")
                                metadata.setMediaType(1)
                                metadata.setIsPlayable(true)
                                metadata.setIsBrowsable(false)
                                entryBuilder.setMediaMetadata(metadata.build())
                                built = entryBuilder.build()
                            }
                        }
                    }
                    entry = built
                }
                if (entry != null) {
                    playShuffleItem(entry)
                }
            }
        }
        controller.stop()
    }

    /**
     * Three routes: with a commandSink, the request becomes a command object; while shuffle runs,
     * the shuffle controller moves; otherwise the seek happens here, either to another item or
     * within the current one.
     */
    override fun handleSeek(index: Int, positionMs: Long, seekCommand: Int): ListenableFuture<*> {
        var command: Any = PreviousCommand
        val next = NextCommand
        if (items.getOrNull(currentIndex) == null) {
            return Futures.immediateVoidFuture()
        }
        val sink = commandSink
        if (sink != null) {
            when (seekCommand) {
                // Seek commands 6 and 7 keep the previous-command default set above.
                6, 7 -> {}
                8, 9 -> command = next
                else -> {
                    val current = currentIndex
                    if (index != current) {
                        // A jump to another index becomes next or previous, never a direct index;
                        // only a seek within the current item carries a position.
                        if (index > current) command = next
                    } else {
                        command = SeekCommand(positionMs.coerceAtLeast(0L))
                    }
                }
            }
            sink.invoke(command)
            return Futures.immediateVoidFuture()
        }
        // Listening time is counted up to this point before the position changes.
        updatePlaybackMetrics()
        if (shuffleController.isNotIdle()) {
            when (seekCommand) {
                6, 7 -> {
                    shuffleController.scope?.launch { shuffleController.playbackController.goBack() }
                    return Futures.immediateVoidFuture()
                }
                8, 9 -> {
                    shuffleController.skipTrack()
                    return Futures.immediateVoidFuture()
                }
                10 -> if (index != currentIndex) {
                    val target = items.getOrNull(index)?.mediaItem
                    // A secondary target leads the shuffle controller's track to be taken over;
                    // the seek is then repeated at wherever the target now sits, and since the
                    // controller is stopped by then, the repeat takes the plain route.
                    if (RemoteItems.isSecondary(target)) {
                        applyShuffleTrack()
                        val found = items.indexOfFirst { it.mediaItem.mediaId == target!!.mediaId }
                        if (found >= 0) {
                            return handleSeek(found, positionMs, seekCommand)
                        }
                        return Futures.immediateVoidFuture()
                    }
                    if (index > currentIndex) {
                        shuffleController.skipTrack()
                    } else {
                        shuffleController.scope?.launch { shuffleController.playbackController.goBack() }
                    }
                    return Futures.immediateVoidFuture()
                }
            }
        }
        // The hand-off is settled before the current item changes.
        finishTransition()
        if (index != currentIndex && index >= 0 && index < items.size) {
            // A jump forward ends the listening as skipped, and a jump back as interrupted.
            transitionTrackerRef.onTrackEnded(if (index > currentIndex) TrackEndReason.Skipped else TrackEndReason.Interrupted)
            currentIndex = index
            prepareAndSeek(positionMs)
            preloadNeighbors(currentIndex, false)
        } else {
            val sampleRate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
            val reportState = transitionTrackerRef.session
            // With no previous tick, the jump isn't counted as listened time.
            reportState.lastTickAt = null
            reportState.wasPlaying = false
            engineWatcher.resetPlayback()
            position = positionMs.coerceAtLeast(0L)
            val targetMs = position
            playbackEnded = false
            // Example: a target of 3000 ms at speed 1.5 is 2000 ms of the rendering, which is
            // frame 96000 at 48000 Hz.
            val frame = (targetMs / playbackSpeed).roundToLong() * sampleRate / 1000L
            // With nothing loaded, only the position field changes; the next prepare starts from
            // it.
            if (!mediaLoaded) {
                invalidateState()
                return Futures.immediateVoidFuture()
            }
            // Stream items are seeked by their adapter; transitionPending keeps getState on the
            // position field until the seek completes.
            val seekFunction = getTransitionCallback()
            if (seekFunction != null) {
                transitionPending = true
                seekFunction.invoke(frame, SeekCompletion(1, this))
                invalidateState()
                dispatchStateUpdate(true)
                return Futures.immediateVoidFuture()
            }
            val linked = stateHolder.state.value is DecksLinked
            val engine = audioEngine
            // Linked decks are paused, seeked to the same frame, and then restarted together, so
            // they stay aligned.
            if (linked) {
                engine.deckSetPlaying(0, false)
                audioEngine.deckSetPlaying(1, false)
                audioEngine.deckSeek(0, frame)
                audioEngine.deckSeek(1, frame)
                audioEngine.deckSetPlaying(0, playWhenReady)
                audioEngine.deckSetPlaying(1, playWhenReady)
            } else {
                engine.deckSeek(getActiveOutputIndex(), frame)
            }
        }
        dispatchStateUpdate(true)
        return Futures.immediateVoidFuture()
    }

    /** Returns the seek function of the adapter that plays the current item, if any. */
    fun getTransitionCallback(): Function2<Long, SeekCompletion, Any?>? {
        // Returns the primary adapter for a primary stream, and the secondary one when
        // canUseFallback is true. Local items get null, so callers seek the decks themselves.
        if (isCurrentStreamed()) {
            val primary = primaryAdapter
            if (primary != null) {
                return AdapterSeek(2, primary)
            }
        }
        if (canUseFallback()) {
            val secondary = secondaryAdapter
            if (secondary != null) {
                return AdapterSeek(3, secondary)
            }
        }
        return null
    }

    override fun handleSetPlayWhenReady(requested: Boolean): ListenableFuture<*> {
        val sink = commandSink
        if (sink != null) {
            sink.invoke(if (requested) PlayCommand else PauseCommand)
            return Futures.immediateVoidFuture()
        }
        // Held until the restore has filled the list.
        if (restoring && items.isEmpty()) {
            pendingPlay = requested
            return Futures.immediateVoidFuture()
        }
        updatePlaybackMetrics()
        val wasResumeRequested = resumeRequested
        var allowed = false
        resumeRequested = false
        if (requested) {
            val size = items.size
            val index = currentIndex
            // Play is allowed only with a current item on a player that has not been released.
            if (index >= 0 && index < size && !released) {
                allowed = true
            }
        }
        playWhenReady = allowed
        if (wasResumeRequested && allowed) {
            val controller = engineWatcher
            controller.stopNow()
        }
        // Playing again after the end restarts the current item from 0.
        if (playWhenReady && playbackEnded) {
            prepareAndSeek(0L)
        }
        if (!playWhenReady) {
            // Pausing saves stream progress.
            syncRemoteProgress()
        }
        val play = playWhenReady
        if (play) {
            playbackError = null
        }
        applyVolumeRoute(play)
        invalidateState()
        dispatchStateUpdate(true)
        return Futures.immediateVoidFuture()
    }

    fun canUseFallback(): Boolean {
        // True for a secondary item unless a fade controller exists and reports ready.
        if (isCurrentSecondary()) {
            val fade = fadeController
            if (fade == null || !fade.isReady) {
                return true
            }
        }
        return false
    }

    /**
     * Blocks for up to 2000 ms while the load in flight finishes. runCatching swallows whatever
     * get throws, including a timeout.
     */
    fun cancelPendingFuture() {
        val future = pendingLoadFuture ?: return
        pendingLoadFuture = null
        // Also increased here, so a load that finishes after being cancelled belongs to an older
        // seek.
        seekGeneration += 1L
        loadCancellation?.cancel()
        loadCancellation = null
        runCatching { future.get(2000L, TimeUnit.MILLISECONDS) }
    }

    fun getActiveOutputIndex(): Int {
        return slotSelector.currentSlot
    }

    /**
     * Adopts an entry the shuffle controller already plays. No deck is loaded here: mediaLoaded is
     * set directly, and the duration is read from the active slot. An item with the same media id
     * is replaced in place; otherwise the entry is appended and becomes current.
     */
    fun playShuffleItem(entry: MediaEntry) {
        mediaLoaded = true
        playbackEnded = false
        val currentMediaId = items.getOrNull(currentIndex)?.mediaItem?.mediaId
        val mediaId = entry.mediaId
        val tracker = transitionTrackerRef
        // Switching to a different media id ends the previous listening as completed.
        if (currentMediaId != mediaId) {
            updatePlaybackMetrics()
            tracker.onTrackEnded(TrackEndReason.Completed)
        }
        val item = toPlaylistItem(entry)
        val existingIndex = items.indexOfFirst { it.mediaItem.mediaId == mediaId }
        if (existingIndex >= 0) {
            currentIndex = existingIndex
            val list = items.toMutableList()
            list[existingIndex] = item
            items = list
        } else {
            items = items + item
            currentIndex = items.lastIndex
        }
        val sampleRate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
        updateDuration(getActiveOutputIndex(), sampleRate)
        val updated = items.getOrNull(currentIndex)
        val durationMs = if (updated != null) updated.durationUs / 1000L else 0L
        tracker.onTrackStarted(mediaId.toLongOrNull(), entry.mediaMetadata.title?.toString(), durationMs)
        invalidateState()
        preloadNeighbors(currentIndex, false)
    }

    /**
     * Called when the current item has finished: repeats it, moves on to the next item or ends playback.
     */
    fun skipToNext() {
        // Example: in repeat mode 0 on the last item, playback ends and pauses; in mode 2 with 3
        // items it returns to 0; in mode 1, or mode 2 with a single item, the same item is
        // replayed by seeking to 0.
        val tracker = transitionTrackerRef
        tracker.onTrackEnded(TrackEndReason.Completed)
        val mode = repeatMode
        var looped = true
        if (mode != 1 && (mode != 2 || items.size != 1)) {
            if (currentIndex + 1 < items.size) {
                currentIndex++
                prepareAndSeek(0L)
                preloadNeighbors(currentIndex, false)
            } else if (repeatMode == 2 && !items.isEmpty()) {
                currentIndex = 0
                prepareAndSeek(0L)
                preloadNeighbors(currentIndex, false)
            } else {
                playbackEnded = true
                playWhenReady = false
                applyVolumeRoute(false)
            }
        } else {
            // The loop replays the same item, so the other controller's playback is reset before
            // the seek.
            engineWatcher.resetPlayback()
            val seekFunction = getTransitionCallback()
            if (seekFunction != null) {
                position = 0L
                playbackEnded = false
                transitionPending = true
                // Stream items loop through their adapter; transitionPending keeps the reported
                // position at 0 until the seek completes.
                seekFunction.invoke(0L, SeekCompletion(2, this))
            } else {
                // The decks are paused during the seek and resumed at the end, following
                // playWhenReady.
                applyVolumeRoute(false)
                val linked = stateHolder.state.value is DecksLinked
                val engine = audioEngine
                if (linked) {
                    val first = engine.deckSeek(0, 0L)
                    val second = engine.deckSeek(1, 0L)
                    // If either linked deck fails to seek, the loop counts as failed.
                    if (!first || !second) {
                        looped = false
                    }
                } else {
                    looped = engine.deckSeek(getActiveOutputIndex(), 0L)
                }
                position = 0L
                playbackEnded = !looped
                // A failed loop leaves the item ended and paused.
                if (!looped) {
                    playWhenReady = false
                }
                if (looped) {
                    val loopItem = items[currentIndex].mediaItem
                    val sampleRate = engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
                    tracker.onTrackStarted(
                        loopItem.mediaId.toLongOrNull(),
                        loopItem.mediaMetadata.title?.toString(),
                        FrameMath.framesToMillis(sampleRate, engine.deckDurationFrames(getActiveOutputIndex()))
                    )
                }
                applyVolumeRoute(playWhenReady)
            }
        }
        invalidateState()
    }

    /**
     * Schedules the switch to the transition's slot at [frame], either as a crossfade or as
     * an instant switch.
     */
    fun scheduleTransition(transition: PendingTransition, frame: Long) {
        // Earlier events are cancelled first, so a reschedule replaces them instead of adding
        // more.
        val engine = audioEngine
        for (id in transition.eventIds()) {
            engine.cancelScheduled(id.toLong())
        }
        // The mix target is 1.0 for slot 1 and 0.0 for slot 0; the ramp runs from the other end.
        val target = if (transition.slot() == 1) 1.0f else 0.0f
        val params = transition.params()
        if (params != null && params.crossfadeMs() > 0.0) {
            // Example: crossfadeMs 2000 at 48000 Hz gives 96000 frames; anything shorter than one
            // frame is raised to 1.
            val duration = ((params.crossfadeMs() * getSampleRate() / 1000.0).toLong()).coerceAtLeast(1L)
            transition.setEventIds(
                listOf(
                    engine.schedule(
                        frame,
                        CrossfadeEvent(duration, 1.0f - target, target, params.startGain(), params.endGain(), params.curve() != 0, params.mode())
                    )
                )
            )
            transition.setScheduledFrame(frame)
            return
        }
        // An instant switch is three events at the same frame: the mix jumps to the target, the
        // new slot starts and the old one stops.
        transition.setEventIds(
            listOf(
                engine.schedule(frame, CrossfadeEvent(1.0f - target, target)),
                engine.schedule(frame, StartSlotEvent(transition.slot())),
                engine.schedule(frame, StopSlotEvent(1 - transition.slot()))
            )
        )
        transition.setScheduledFrame(frame)
    }

    /** Completes the pending transition if it has been reached, otherwise releases its events. */
    fun finishTransition() {
        // A transition whose frame is already reached is completed; any other has its events
        // cancelled but stays pending.
        val transition = pendingTransition ?: return
        if (isTransitionReached(transition)) {
            tryCompleteTransition()
            return
        }
        releaseTransitionIds(transition)
    }

    fun currentMediaEntry(): MediaEntry? {
        return items.getOrNull(currentIndex)?.mediaItem
    }

    /**
     * Places [entry] right after the current item and optionally starts it; without a current
     * item it becomes the only item and starts playing.
     */
    fun playNextOrInsert(entry: MediaEntry, playNow: Boolean) {
        // Example: with the current item at 2 and the entry at 0, the entry moves to 2, the
        // current item shifts to 1, and the entry ends up right after it. An entry at 6 moves to
        // 3. An entry already at 3, or the current item itself, stays where it is.
        val mediaId = entry.mediaId
        val controller = shuffleController
        // The shuffle controller's track is taken over first, so the insert is placed relative to
        // it.
        if (controller.isNotIdle() || controller.pendingStart) {
            applyShuffleTrack()
        }
        val size = items.size
        val index = currentIndex
        if (index >= 0 && index < size) {
            val existing = items.indexOfFirst { it.mediaItem.mediaId == mediaId }
            val current = currentIndex
            if (existing < 0) {
                addMediaItems(current + 1, ItemList.of(entry))
            } else if (existing < current) {
                moveMediaItem(existing, current)
            } else {
                val nextIndex = current + 1
                if (existing > nextIndex) {
                    moveMediaItem(existing, nextIndex)
                }
            }
            val target = items.indexOfFirst { it.mediaItem.mediaId == mediaId }.takeIf { it >= 0 }
            if (target != null) {
                if (playNow) {
                    seekTo(target, 0L)
                    play()
                }
            }
            return
        }
        // Without a current item, the framework's own set, prepare and play calls are used.
        setMediaItem(entry)
        prepare()
        play()
    }

    fun isLocalLoaded(): Boolean {
        return mediaLoaded && !playing
    }

    fun isActivelyPlaying(): Boolean {
        if (playWhenReady && engineStarted && mediaLoaded && !playbackEnded) {
            val size = items.size
            val index = currentIndex
            if (index >= 0 && index < size) {
                return true
            }
        }
        return false
    }

    /**
     * Replaces the list with [entry] alone and starts it.
     */
    fun playSingle(entry: MediaEntry): Boolean {
        // Replaces the list without going through the framework's setMediaItems; callers see the
        // change through invalidateState. Returns whether the engine is running; a failed load
        // returns false before the engine is started.
        val engine = audioEngine
        // Every scheduled event is dropped, since none of them can apply to the new list.
        engine.cancelAllScheduled()
        updatePlaybackMetrics()
        transitionTrackerRef.onTrackEnded(TrackEndReason.Interrupted)
        playWhenReady = false
        items = listOf(entry).map { toPlaylistItem(it) }
        currentIndex = 0
        if (!prepareAndSeek(0L)) {
            return false
        }
        if (!engineStarted) {
            engineStarted = engine.start()
            if (engineStarted) {
                audioOutputs.apply(audioOutputs.state.value as OutputConfig)
                handler.removeCallbacks(progressTicker)
                handler.post(progressTicker)
            }
        }
        preloadNeighbors(currentIndex, false)
        invalidateState()
        return engineStarted
    }

    /** Pauses playback and, when a position is given, moves there. */
    fun pauseAt(positionMs: Double?) {
        val secondaryActive = isCurrentSecondary()
        val engine = audioEngine
        // For a secondary item, only deck 0 is paused, and any seek goes through the adapter.
        if (secondaryActive) {
            val secondary = secondaryAdapter
            if (secondary != null) {
                finishTransition()
                engine.cancelAllScheduled()
                engine.deckSetPlaying(0, false)
                if (mediaLoaded && positionMs != null) {
                    secondary.seek(positionMs.coerceAtLeast(0.0).toLong(), SeekCompletion(0, this))
                }
                playWhenReady = false
                invalidateState()
                return
            }
        }
        // A finished crossfade is committed first, so the slot that faded out is unloaded before
        // both decks are paused.
        commitPendingTransition()
        finishTransition()
        engine.cancelAllScheduled()
        engine.deckSetPlaying(0, false)
        engine.deckSetPlaying(1, false)
        if (mediaLoaded && positionMs != null) {
            val sampleRate = engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
            // Example: positionMs 1500.0 at 48000 Hz seeks the active deck to frame 72000.
            engine.deckSeek(getActiveOutputIndex(), (positionMs.coerceAtLeast(0.0) * sampleRate / 1000.0).toLong())
        }
        playWhenReady = false
        invalidateState()
    }

    /** Up to three upcoming items that are not primary streams. */
    fun upcomingItems(): List<MediaEntry> {
        // Example: 5 items, current 3, repeat mode 2: the candidates are 4, 0, 1 and 2; primary
        // streams are removed and the first three kept. The list is empty while shuffle runs.
        if (!shuffleController.isNotIdle()) {
            val size = items.size
            val index = currentIndex
            if (index >= 0 && index < size) {
                val following = items.drop(index + 1).map { it.mediaItem }
                val wrapped = if (repeatMode == 2) {
                    items.take(currentIndex).map { it.mediaItem }
                } else {
                    emptyList()
                }
                return (following + wrapped).filter { !StreamItems.isPrimaryStream(it) }.take(3)
            }
        }
        return emptyList()
    }

    fun pendingTransitionInfo(): Pair<MediaEntry, Long>? {
        val transition = pendingTransition
        if (transition != null) {
            // A transition whose frame is below 0 is not scheduled and gives null.
            val scheduled = if (transition.scheduledFrame() < 0L) null else transition
            if (scheduled != null) {
                return scheduled.mediaEntry() to scheduled.scheduledFrame()
            }
        }
        return null
    }

    /**
     * Completes the pending transition once the engine has reached its frame: switches the
     * active slot and makes the transition's item the current one.
     */
    fun tryCompleteTransition(): Boolean {
        val transition = pendingTransition
        // Uses the same test as isTransitionReached: scheduled, slot loaded, and the output frame
        // reached.
        if (transition != null && transition.scheduledFrame() >= 0L && (audioEngine.deckDurationFrames(transition.slot()) > 0L)) {
            val progress = audioEngine.timeline
            if (progress != null && progress.outputFrame >= transition.scheduledFrame()) {
                // Cleared first, so calls made further down see no pending transition.
                pendingTransition = null
                lastCompletedPosition = transition.scheduledFrame()
                transitionTrackerRef.onTrackEnded(TrackEndReason.Completed)
                val params = transition.params()
                // A crossfade only moves the active slot; the slot that faded out stays loaded
                // until commitPendingTransition.
                if (params != null && params.crossfadeMs() > 0.0) {
                    val selector = slotSelector
                    val slot = transition.slot()
                    if (slot >= 0 && slot < 2) {
                        selector.currentSlot = slot
                    }
                    crossfadePending = true
                } else {
                    // An instant switch stops and unloads the previous slot right away, and sets
                    // the mix fully onto the new one.
                    val selector = slotSelector
                    val slot = transition.slot()
                    val engine = selector.engine
                    val previousSlot = selector.currentSlot
                    if (slot != previousSlot && slot >= 0 && slot < 2) {
                        engine.deckSetPlaying(previousSlot, false)
                        engine.deckUnload(previousSlot)
                        engine.setCrossfade(if (slot == 1) 1.0f else 0.0f)
                        selector.currentSlot = slot
                    }
                }
                // A negative target index means the item is not in the list, so the list is
                // replaced by that entry alone.
                if (transition.targetIndex() >= 0) {
                    currentIndex = transition.targetIndex()
                } else {
                    items = listOf(transition.mediaEntry()).map { toPlaylistItem(it) }
                    currentIndex = 0
                }
                position = 0L
                playbackEnded = false
                val sampleRate = getSampleRate()
                // Runs after currentIndex is set, so the duration lands on the new current item.
                updateDuration(transition.slot(), sampleRate)
                val tracker = transitionTrackerRef
                val mediaId = transition.mediaEntry().mediaId
                val title = transition.mediaEntry().mediaMetadata.title
                tracker.onTrackStarted(
                    mediaId.toLongOrNull(),
                    title?.toString(),
                    FrameMath.framesToMillis(sampleRate, audioEngine.deckDurationFrames(transition.slot()))
                )
                preloadNeighbors(currentIndex, false)
                dispatchStateUpdate(true)
                invalidateState()
                return true
            }
        }
        return false
    }

    /**
     * Plays Unplugged's rendering [path] on the active deck in place of the track, at the position heard (rescaled
     * from the playback speed to [speed]: frame 44100 at 1.0 is 22050 at 2.0), playing or paused as the track was.
     */
    fun playAtRate(path: String, sampleRate: Int, speed: Double): Boolean {
        // Returns false when released or when nothing is loaded. A failed deckLoad returns false
        // after the hand-off was cancelled and the gain reset.
        if (released || !mediaLoaded) return false
        val deck = getActiveOutputIndex()
        val position = (audioEngine.deckPositionFrames(deck) * playbackSpeed / speed).roundToLong()
        val wasPlaying = audioEngine.deckIsPlaying(deck)
        cancelPendingTransition()
        if (shuffleController.isNotIdle()) shuffleController.stop()
        audioEngine.deckSetGain(1.0f, deck)
        if (!audioEngine.deckLoad(path, deck, sampleRate, channelsOf(audioEngine.getOutputStats()))) return false
        audioEngine.deckSeek(deck, position)
        audioEngine.deckSetRate(1.0f, deck)
        audioEngine.deckSetPlaying(deck, wasPlaying)
        playbackSpeed = speed
        invalidateState()
        return true
    }

    /**
     * Puts the track back when Unplugged's rendering stops (the held PluginBridge.playAtOffset): at the position heard
     * (the rendering's frames at [sampleRate], times the speed it played at), at speed 1.0, playing or paused as it was.
     * [key] is what Unplugged played (its media id stands for the track's own file); with no file, the track starts there.
     */
    fun playAtOffset(sampleRate: Int, key: String?) {
        if (released) return
        val deck = getActiveOutputIndex()
        // Frame 72000 at 48000 Hz is 1500 ms of the rendering, 1500 ms of the track at speed 1.0.
        val position = (FrameMath.framesToMillis(sampleRate, audioEngine.deckPositionFrames(deck)) * playbackSpeed).roundToLong()
        val wasPlaying = audioEngine.deckIsPlaying(deck)
        playbackSpeed = 1.0
        val track = items.getOrNull(currentIndex)?.mediaItem ?: return
        // A key equal to the track's media id selects the track's own file, and any other key is
        // used as a path; either is kept only when it names an existing file.
        val path = (if (key == track.mediaId) track.localConfiguration?.uri?.path else key)?.takeIf { java.io.File(it).isFile }
        if (path == null) {
            // With no file, the item is reloaded at that position by prepareAndSeek, and only when
            // something is loaded.
            if (mediaLoaded) prepareAndSeek(position)
        } else if (audioEngine.deckLoad(path, deck, sampleRate, channelsOf(audioEngine.getOutputStats()))) {
            audioEngine.deckSeek(deck, position * sampleRate / 1000L)
            audioEngine.deckSetPlaying(deck, wasPlaying)
            invalidateState()
        }
    }

    /** Told when an unplugged rendering this player handed the decks to has stopped. */
    var onUnpluggedEnded: ((Any?) -> Any?)? = null

    /**
     * Another player took the decks (Auto-DJ started, stems went live): the load in flight and the
     * hand-off to the next item are dropped.
     */
    fun forgetHandoff() {
        // Pending load first, then the hand-off; both decks stay as the other owner left them.
        cancelPendingFuture()
        dropPendingTransition()
        crossfadePending = false
    }

    /** Publishes the player's state again (after a change made off the player's own calls). */
    fun refreshQueue() = invalidateState()

    /** Saves the queue now (the service calls it when it stops or loses its task). */
    fun saveState() = replaceSnapshotItems()

    /** Drops the cached id lists of the saved queue; they are built again on the next save. */
    fun trimCaches(all: Boolean) {
        // Setting lastQueueSnapshot to null makes the next save rebuild both lists. With all set,
        // StateSyncTask also receives the id list again.
        lastQueueSnapshot = null
        cachedIdList = emptyList()
        cachedLabelList = emptyList()
        if (all) lastLoadedIds = null
    }

    override fun handleSetMediaItems(mediaItems: List<MediaEntry>, startIndex: Int, startPositionMs: Long): ListenableFuture<*> {
        // A start index outside the new list becomes 0.
        val index = startIndex.takeIf { it in mediaItems.indices } ?: 0
        handleReplaceMediaItems(0, items.size, mediaItems)
        // After the replacement, currentIndex is either where the old current item landed or 0. A
        // different start index, or a start position, means the item is reloaded there.
        if (items.isNotEmpty() && (currentIndex != index || startPositionMs > 0L)) {
            transitionTrackerRef.onTrackEnded(TrackEndReason.Interrupted)
            currentIndex = index
            prepareAndSeek(startPositionMs.coerceAtLeast(0L))
            preloadNeighbors(currentIndex, false)
            invalidateState()
        }
        return Futures.immediateVoidFuture()
    }

    /**
     * Adding is a replacement of an empty range at index.
     */
    override fun handleAddMediaItems(index: Int, mediaItems: List<MediaEntry>): ListenableFuture<*> =
        handleReplaceMediaItems(index, index, mediaItems)

    /**
     * Removing is a replacement with nothing.
     */
    override fun handleRemoveMediaItems(fromIndex: Int, toIndex: Int): ListenableFuture<*> =
        handleReplaceMediaItems(fromIndex, toIndex, emptyList())

    /** Moves items without reloading: the current item stays current wherever it lands. */
    override fun handleMoveMediaItems(fromIndex: Int, toIndex: Int, newIndex: Int): ListenableFuture<*> {
        // Example: items A B C D with C current at 2; moving 0..1 to 3 takes A out, leaving B C D,
        // and inserts it at 3 to give B C D A, with C now at 1.
        val current = items.getOrNull(currentIndex)
        val list = items.toMutableList()
        val block = list.subList(fromIndex, toIndex).toList()
        list.subList(fromIndex, toIndex).clear()
        list.addAll(newIndex.coerceAtMost(list.size), block)
        items = list
        if (current != null) currentIndex = list.indexOf(current)
        // Neighbours may have changed, so the prepared hand-off is dropped and the preload is
        // redone.
        cancelPendingTransition()
        preloadNeighbors(currentIndex, false)
        invalidateState()
        dispatchStateUpdate(true)
        return Futures.immediateVoidFuture()
    }

    override fun handleSetRepeatMode(repeatMode: Int): ListenableFuture<*> {
        this.repeatMode = repeatMode
        // The prepared hand-off may no longer follow the current item.
        cancelPendingTransition()
        invalidateState()
        return Futures.immediateVoidFuture()
    }

    /** Streams report their speed in the state; it is kept for them. */
    override fun handleSetPlaybackParameters(playbackParameters: PlaybackSpeed): ListenableFuture<*> {
        // The speed is stored in volume; getState reports it for primary streams, and primary
        // loads pass it to the adapter.
        volume = playbackParameters.speed
        invalidateState()
        return Futures.immediateVoidFuture()
    }

    override fun handleStop(): ListenableFuture<*> {
        // Pauses without moving, and leaves the items and decks loaded.
        pauseAt(null)
        dispatchStateUpdate(true)
        return Futures.immediateVoidFuture()
    }

    /** Ends the listening, saves the queue and lets go of the decks, adapters and workers. */
    override fun handleRelease(): ListenableFuture<*> {
        // Listening and saving happen before released is set, because replaceSnapshotItems does
        // nothing once it is true.
        cancelPendingFuture()
        updatePlaybackMetrics()
        transitionTrackerRef.onTrackEnded(TrackEndReason.Interrupted)
        replaceSnapshotItems()
        released = true
        playWhenReady = false
        scope.cancel()
        handler.removeCallbacks(progressTicker)
        applyVolumeRoute(false)
        primaryAdapter?.release()
        secondaryAdapter?.release()
        fadeController?.setCallback(null)
        engineWatcher.resetPlayback()
        listenerRegistry.listeners.remove(engineListener)
        shuffleController.sessionStore.listeners.remove(handOnListener)
        // Worker threads are shut down last, after everything that could queue work on them has
        // stopped.
        loadExecutor.shutdownNow()
        slotSelector.stop()
        trackExecutor.shutdownNow()
        primaryExecutor.shutdownNow()
        return Futures.immediateVoidFuture()
    }

    fun isCurrentStreamed(): Boolean {
        // True when the current item is a primary stream; false when there is no current item.
        return StreamItems.isPrimaryStream(items.getOrNull(currentIndex)?.mediaItem)
    }

    fun isCurrentSecondary(): Boolean {
        // True when the current item is a secondary remote item.
        return RemoteItems.isSecondary(items.getOrNull(currentIndex)?.mediaItem)
    }
}
