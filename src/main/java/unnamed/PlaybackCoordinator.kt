/*
 * Coordinates shared listening with a linked friend around one local player and audio engine.
 * onFriendStatus starts a hold on a freshly started track the friend lacks, and checkHold or
 * release ends it. The swap loop replaces current or upcoming queue items with YouTube recordings.
 * buildReport and remoteTarget turn engine frames and clock fits into positions for staying in
 * step. The hold, the held ids, the lookup cache, the active session and the job handles are
 * shared by these paths. reset clears the session state, and shutdown calls reset before
 * cancelling the scope.
 */
package unnamed

import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.garmetix.engine.NativeAudioEngine
import java.io.File
import java.util.HashMap
import java.util.HashSet
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import unnamed.ClientProxy as ResourceHelper
import unnamed.DashState as TypeKey
import unnamed.EpisodeDto as StoredSong
import unnamed.Match as YoutubeVideo

/**
 * Ties local playback to a linked friend: holds a track at its start until the friend has it,
 * swaps tracks for their recording on YouTube when both can stream it, and builds the
 * position reports and targets used to stay in step.
 */
class PlaybackCoordinator(
    private val audioEngine: NativeAudioEngine,
    val player: PlaylistPlayer,
    val viewModel: LinkSessionManager,
    val repository: TrackStore,
    val sink: ResourceHelper,
    val cacheDir: File,
    private val matcher: YoutubeResolver,
    private val clock: TypeKey,
) {
    /**
     * SupervisorJob keeps one failing loop from cancelling its siblings, and Main.immediate runs
     * launches from the main thread without redispatch. After shutdown cancels this scope, nothing
     * new can run in it.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /**
     * Only reset reads this: when it is non-null, reset launches a fresh swap loop after clearing
     * everything.
     */
    var mode: StepInput? = null
    /**
     * Set by runSession mode 0 and by reset, and cancelled before it is replaced. The loop started
     * by startLoops is not stored here, so only cancelling the scope stops that one.
     */
    private var swapJob: Job? = null
    /**
     * The checkHold call launched by runSession mode 1.
     */
    private var loopJob: Job? = null
    /**
     * The fetcher of the running session; reset empties its in-flight work and drops it.
     */
    var session: AudioFetcher? = null
    var lastQueueIndex = -1

    /** The track held at its start until the friend has it. */
    var hold: Step? = null
    /**
     * Detached and disposed by stopWatching, together with progressTicker.
     */
    var downloadWatch: DownloadWatch? = null
    var progressTicker: Disposable? = null

    /** Ids that were already held once; a track is not held twice. */
    private val heldIds = HashSet<String?>()
    /**
     * Keyed by the store id as a string. A null value records a miss, so an unknown id is not
     * queried again. reset leaves it untouched, so entries last as long as the coordinator.
     */
    private val resolvedCache = HashMap<String, Track?>()

    /**
     * Starts three independent coroutines in the coordinator's scope; none of their jobs is kept.
     */
    fun startLoops() {
        scope.launch { runSwapLoop(matcher) }
        scope.launch { viewModel.emitNow() }
        scope.launch { ListenTogether(this@PlaybackCoordinator).run() }
    }

    /**
     * The scope is cancelled after reset so that a swap loop relaunched by reset is stopped as
     * well.
     */
    fun shutdown() {
        reset()
        scope.cancel()
    }

    /** Ends the hold once the track changed or was played anyway, or after three minutes. */
    suspend fun checkHold() {
        val hold = this.hold ?: return
        val current = currentTrack()
        // A changed track, or no current track at all, ends the hold without seeking or resuming
        // playback.
        if (current?.id != hold.id) {
            this.hold = null
            viewModel.setStatusText(null)
        } else if (player.isPlaying()) {
            this.hold = null
            viewModel.setStatusText(null)
            DebugLog.log('I', "hold ended: played anyway", null)
        } else if (System.nanoTime() - hold.startedAt > 180_000_000_000L) {
            release("waited long enough")
        }
    }

    /**
     * Returns 1 only when connected and leading is true; it returns 0 when not connected or when
     * leading is false or null.
     */
    fun roleIndex(): Int {
        val role = (viewModel.session.value as? ConnectedState)?.leading
        return if (role == true) 1 else 0
    }

    /**
     * The field is cleared before the listener is detached, so a second call finds nothing and
     * returns.
     */
    fun stopWatching() {
        progressTicker?.dispose()
        progressTicker = null
        val watch = downloadWatch ?: return
        downloadWatch = null
        watch.download.listeners.remove(watch.listener)
        watch.ticker.dispose()
    }

    suspend fun currentTrack(): Track? {
        val remote = player.remote
        // When connected, the remote's song id is looked up in the store. Otherwise the local
        // current item is converted, which also covers "yt:" and "co:" items.
        if (remote.isConnected()) {
            val songId: Long? = if (remote.isConnected()) {
                remote.currentSongId()
            } else {
                player.queue.getOrNull(player.currentIndex)?.item?.mediaId?.toLongOrNull()
            }
            if (songId != null) {
                return lookupTrack(songId)
            }
        } else {
            val item = player.currentItem()
            if (item != null) {
                return toTrackFromMedia(item)
            }
        }
        return null
    }

    /** The same recording on YouTube, when the friend doesn't have the track itself. */
    suspend fun youtubeItemFor(hash: String?): MediaItem? {
        // Returns null when the friend has its own copy or remote playback is connected; playTrack
        // then falls through to local sources.
        if (friendHas(hash) || player.remote.isConnected()) return null
        val resolver = matcher
        // Resolution is capped at 15 s. A timeout, a null hash or no match all yield null.
        val match = withTimeoutOrNull(15_000L) { hash?.let { resolver.resolveYoutube(it) } } ?: return null
        val (song, video) = match
        DebugLog.log('I', "\"${song.title}\" from YouTube (the same recording): streamed by both, not sent", null)
        return YoutubeResolver.toResult(song, video)
    }

    suspend fun onFriendStatus(status: FriendStatus, report: PlaybackReport?) {
        val track = currentTrack() ?: return
        val title = track.title
        val id = track.id
        // A status with no track id is taken as being about the current track.
        if ((status.trackId ?: id) != id) return
        val hold = this.hold
        if (!status.hasTrack) {
            // A track is held only when nothing is held, it is playing, it has never been held,
            // and it is within its first 15 s.
            if (hold != null) return
            if (!player.isPlaying()) return
            if (id in heldIds) return
            // The report's position counts only when it is about this same track. Otherwise 0 is
            // used, as if the track were at its start.
            val positionUs = report?.takeIf { it.track?.id == id }?.positionUs ?: 0L
            // Only held while still near its start.
            if (positionUs / 1000L > 15_000L) return
            this.hold = Step(id, title, System.nanoTime())
            heldIds.add(id)
            DebugLog.log('I', "holding \"$title\" at its start until the friend has it", null)
            player.setPlaying(false)
            viewModel.setStatusText(title)
        } else if (hold != null && hold.id == id) {
            release("the friend has it")
        }
    }

    fun holdTimeoutNs(): Long {
        val role = (viewModel.session.value as? ConnectedState)?.leading
        // 2.5 s for the leading role, 0.9 s otherwise.
        return if (role == true) 2_500_000_000L else 900_000_000L
    }

    /**
     * Returns null when the player clock has no position for now. It also returns null when engine
     * frames are playing less than 2 s of samples behind the reference. For example, at 48_000 Hz
     * with a reference of 1_000_000, an engine value of 950_000 falls inside the 96_000-frame
     * window.
     */
    suspend fun buildReport(engineClock: EngineClock, playerClock: PlayerClock): PlaybackReport? {
        val track = currentTrack()
        val now = System.nanoTime()
        val playerMs = playerClock.positionAt(now) ?: return null
        val playing = track != null && player.isPlaying()
        val sampleRate = sampleRate()
        val deck = player.deckIndex()
        val engineFrames = engineClock.engineFramesAt(now)
        // Long.MIN_VALUE is used when the remote frame is null, so max then picks the player's
        // last frame.
        val reference = max(player.lastFrame, player.remote.state.remoteFrame ?: Long.MIN_VALUE)
        if (playing && engineFrames != null) {
            val ref = reference.toDouble()
            if (engineFrames < ref && engineFrames > ref - sampleRate * 2.0) return null
        }
        val timeline = audioEngine.timeline
        val speeds = audioEngine.speeds
        // A deck outside the arrays, such as -1, gets speed 1.0 here and volume 1.0 below.
        val speed = if (deck >= 0 && deck < speeds.size) speeds[deck].toDouble() else 1.0
        // The timeline maps the engine clock to deck frames while playing; otherwise the engine's
        // played-frame count is used.
        val frames = if (playing && engineFrames != null && timeline != null) {
            timeline.framesAt(speed, deck, engineFrames.roundToLong())
        } else {
            audioEngine.framesPlayed(deck)
        }
        // Negative frames are clamped to 0. For example, 96_000 frames at 48_000 Hz give 2_000_000
        // µs.
        val positionUs = (frames.coerceAtLeast(0.0) / sampleRate * 1E06).roundToLong()
        val volumes = audioEngine.volumes
        val volume = if (deck >= 0 && deck < volumes.size) volumes[deck] else 1.0F
        return PlaybackReport(0L, track, positionUs, playerMs, playing, speed, volume, 0, false)
    }

    /**
     * When the remote reports a mix with a position, this builds a fade plan for that song.
     * Otherwise it falls back to the local item and its position. Either way, the millisecond
     * position is mapped back to a nanoTime instant by inverting the engine clock's fit, and then
     * through the player clock. A missing fit, item, track or mapped position yields an empty
     * target.
     */
    suspend fun remoteTarget(engineClock: EngineClock, playerClock: PlayerClock): SyncTarget {
        val remoteTrack = (player.remote.state.nowPlaying.value as? RemoteTrack)?.takeIf { it.positionMs != null }
        var planned: Triple<Long?, FadePlan, Long>? = null
        if (remoteTrack != null) {
            val mix = remoteTrack.mix
            val positionMs = remoteTrack.positionMs
            if (positionMs != null) {
                // A sample rate of zero or less leaves planned null, which sends the code to the
                // local fallback.
                val sampleRate = remoteTrack.format.sampleRate.takeIf { it > 0 }
                if (sampleRate != null) {
                    val transition = mix.transition
                    val cut = transition == TransitionType.Cut || mix.crossfadeSec <= 0.0
                    // Converts frames to ms, so 4_800 frames at 48_000 Hz give 100 ms.
                    val offsetMs = mix.offsetFrames * 1000.0 / sampleRate
                    // Converts dB to a linear factor as 10^(dB/20), so -6 dB gives about 0.501. A
                    // value of 0 dB gives exactly 1.
                    val gain = if (mix.gainDb == 0.0F) 1.0F else 10.0.pow(mix.gainDb / 20.0).toFloat()
                    // A cut, or a crossfade of zero or less, gives no crossfade time.
                    val crossfadeMs = if (!cut) mix.crossfadeSec * 1000.0 else 0.0
                    val plan = FadePlan(
                        offsetMs,
                        mix.tempo,
                        gain,
                        crossfadeMs,
                        fadesIn(transition),
                        0.5F,
                        fadesOut(transition),
                        mix.volume,
                    )
                    planned = Triple(mix.songId, plan, positionMs)
                }
            }
        }
        if (planned == null) {
            val (item, positionMs) = player.currentWithPosition() ?: return SyncTarget(null)
            val track = toTrackFromMedia(item) ?: return SyncTarget(null)
            val fit = engineClock.fit
            // Computes (ms - origin) / scale + offset, the instant on the nanoTime scale that
            // buildReport passes to positionAt.
            val nanos = if (fit == null) null else ((positionMs.toDouble() - fit.origin) / fit.scale + fit.offset).toLong()
            if (nanos != null) {
                val mapped = playerClock.positionAt(nanos) ?: return SyncTarget(null)
                return SyncTarget(track, mapped)
            }
            return SyncTarget(null)
        }
        val (songId, plan, positionMs) = planned
        val track = lookupTrack(songId!!) ?: return SyncTarget(null)
        val fit = engineClock.fit
        val nanos = if (fit == null) null else ((positionMs.toDouble() - fit.origin) / fit.scale + fit.offset).toLong()
        if (nanos != null) {
            val mapped = playerClock.positionAt(nanos)
            if (mapped != null) {
                // Offset and crossfade go from ms to µs, so 100 ms becomes 100_000.
                val transition = TransitionInfo(
                    (plan.offsetMs * 1000.0).roundToLong(),
                    (plan.crossfadeMs * 1000.0).roundToLong(),
                    plan.tempo,
                    plan.gain,
                    plan.curve,
                    plan.fadeIn,
                    plan.fadeOut,
                    plan.volume,
                )
                return SyncTarget(track, mapped, transition)
            }
        }
        return SyncTarget(null)
    }

    /**
     * coroutineScope returns only after its children finish. Mode 0 therefore suspends until the
     * new swap loop is cancelled, for example by reset. Mode 1 returns after one checkHold pass.
     */
    suspend fun runSession(mode: StepInput, fetcher: AudioFetcher) {
        when (mode.ordinal) {
            0 -> coroutineScope {
                session = fetcher
                swapJob?.cancel()
                swapJob = launch { runSwapLoop(matcher) }
            }
            1 -> coroutineScope {
                session = fetcher
                loopJob = launch { checkHold() }
            }
            else -> throw NoWhenBranchMatchedException()
        }
    }

    /** Resolves a track to something playable and queues it; [playNow] plays it right away. */
    suspend fun playTrack(
        track: Track,
        playNow: Boolean,
        fetcher: AudioFetcher,
    ) {
        // Sources are tried in order: the YouTube recording, then a local, stored or cached copy,
        // then a fetch wrapped as a "co:" item.
        val item: MediaItem? = youtubeItemFor(track.id)
            ?: resolveItem(track)
            ?: fetcher.resolve(track)?.let { toMediaItem(track, it) }
        if (item == null) {
            DebugLog.log('W', "could not get ${track.title} to play", null)
            return
        }
        // A failure to enqueue is logged, not rethrown.
        runCatching { player.enqueueNext(item, playNow) }
            .onSuccess {
                DebugLog.log('I', (if (playNow) "playing now" else "queued next") + ": \"${track.title}\"", null)
            }
            .onFailure { DebugLog.log('W', "could not queue \"${track.title}\"", it) }
    }

    /**
     * Falls back to 48_000 when the engine reports a rate of zero or less.
     */
    fun sampleRate(): Int = audioEngine.outputFormat().sampleRate.takeIf { it > 0 } ?: 48_000

    /**
     * Does nothing without a hold. Otherwise it clears the hold and status, rewinds to 0 and
     * plays.
     */
    fun release(reason: String) {
        val hold = this.hold ?: return
        this.hold = null
        viewModel.setStatusText(null)
        DebugLog.log('I', "starting \"${hold.title}\" together: $reason", null)
        player.seekTo(0L)
        player.setPlaying(true)
    }

    /**
     * Tries, in order: "yt:" audio on disk, a stored song with this hash, then a cache file named
     * by the hash, checked on the IO dispatcher. A null id skips the first and last steps.
     */
    private suspend fun resolveItem(track: Track): MediaItem? {
        val localPath = localPathFor(track.id)
        if (localPath != null) {
            return buildMediaItem(localPath, track.title, track.artist, track.itag, track.durationMs)
        }
        val stored = repository.findByHash(track.id)
        if (stored != null) return stored.toPlayableItem()
        val file = withContext(Dispatchers.IO) {
            track.id?.let { File(cacheDir, it) }?.takeIf { it.isFile }
        } ?: return null
        return toMediaItem(track, file)
    }

    /**
     * Cancels both jobs and detaches the session: the no-op callback and cancelled deferreds keep
     * late results from reaching a dropped fetcher. A held track resumes playing. heldIds is
     * cleared, so any track can be held again. The engine trim, output callback, following flag
     * and governor are then set back to their idle values.
     */
    fun reset() {
        val previousMode = mode
        swapJob?.cancel()
        swapJob = null
        loopJob?.cancel()
        loopJob = null
        session?.let { fetcher ->
            fetcher.callback = {}
            val deferreds = fetcher.inFlight
            for (deferred in deferreds.values) {
                deferred.cancel()
            }
            deferreds.clear()
            fetcher.failedAt.clear()
            fetcher.active.clear()
            fetcher.scope = null
        }
        stopWatching()
        if (hold != null) {
            hold = null
            player.setPlaying(true)
        }
        heldIds.clear()
        viewModel.setStatusText(null)
        session = null
        viewModel.setMediaStatus(null)
        // Because previousMode was read first, a set mode gets its swap loop back, now owned by
        // the coordinator's scope.
        if (previousMode != null) {
            swapJob = scope.launch { runSwapLoop(matcher) }
        }
        audioEngine.setClockTrim(0.0)
        player.outputCallback = null
        player.remote.state.following = false
        ConfigFlags.governor = false
    }

    /**
     * Every three seconds, swaps the current or an upcoming track for its recording on YouTube
     * when the friend can stream it too.
     */
    suspend fun runSwapLoop(resolver: YoutubeResolver) {
        val remote = player.remote
        // Hashes without a match on YouTube.
        val missed = HashSet<String>()
        while (currentCoroutineContext().isActive) {
            delay(3_000L)
            // The 3 s delay comes first, so nothing happens in the loop's first 3 s, even while
            // the loop is paused.
            if (!resolver.isEnabled || remote.isConnected()) continue

            val current = player.currentItem()
            val currentId = current?.mediaId?.toLongOrNull()
            if (current != null && currentId != null) {
                val hash = lookupTrack(currentId)?.id
                if (hash != null) {
                    val heldNow = hold?.takeIf { it.id == hash }
                    // A held track is resolved through matchOnYoutube. An unheld one is swapped
                    // only in its first 3 s, when the friend lacks it, and only from the
                    // repository's stored match.
                    val match: Pair<StoredSong, YoutubeVideo>? = when {
                        heldNow != null -> matchOnYoutube(missed, resolver, current)
                        player.positionMs() < 3_000L && !friendHas(hash) -> {
                            val video = if (resolver.isEnabled) resolver.repository.getMatch(hash) else null
                            if (video != null) repository.findById(currentId)?.let { it to video } else null
                        }
                        else -> null
                    }
                    if (match != null) {
                        val (song, video) = match
                        val item = YoutubeResolver.toResult(song, video)
                        val title = song.title
                        val mediaId = current.mediaId
                        // A held track may be swapped up to 15 s in, others up to 3 s in.
                        val limit = if (heldNow != null) 15_000L else 3_000L
                        if (!remote.isConnected() && !remote.isBusy) {
                            val size = player.queue.size
                            val index = player.currentIndex
                            // Rechecks after the suspensions above: the same item must still be
                            // current, still within the limit, and the YouTube item must not be
                            // queued yet.
                            if (index >= 0 && index < size &&
                                player.queue[index].item.mediaId == mediaId &&
                                player.positionMs() <= limit &&
                                player.queue.none { it.item.mediaId == item.mediaId }
                            ) {
                                // playWhenReady is read before the replacement so that playback
                                // can be resumed if it had been requested.
                                val wasPlaying = player.playWhenReady
                                player.replaceAt(player.currentIndex, item)
                                if (wasPlaying) {
                                    player.setPlaying(true)
                                }
                                DebugLog.log('I', "\"$title\" swapped for its recording on YouTube: both stream it", null)
                                // The hold moves to the "yt:" id with a fresh start time, which
                                // restarts the 3-minute limit. The id is recorded so it is not
                                // held again.
                                if (heldNow != null && heldNow.id == song.contentHash) {
                                    val youtubeId = "yt:" + video.videoId
                                    hold = Step(youtubeId, title, System.nanoTime())
                                    heldIds.add(youtubeId)
                                }
                            }
                        }
                    }
                }
            }

            for (upcoming in player.upcomingItems()) {
                val match = matchOnYoutube(missed, resolver, upcoming) ?: continue
                val (song, video) = match
                val mediaId = upcoming.mediaId
                val item = YoutubeResolver.toResult(song, video)
                if (remote.isConnected() || remote.isBusy) continue
                val size = player.queue.size
                val index = player.currentIndex
                if (index < 0 || index >= size) continue
                val position = player.queue.indexOfFirst { it.item.mediaId == mediaId }
                // A mediaId that is no longer queued gives -1, which is skipped along with items
                // at or before the current one.
                if (position <= player.currentIndex) continue
                if (player.queue.any { it.item.mediaId == item.mediaId }) continue
                val currentIndex = player.currentIndex
                if (position == currentIndex + 1) {
                    val durationMs = player.queue[currentIndex].item.mediaMetadata.durationMs ?: 0L
                    // The next track is left alone in the last 20 s of the current one.
                    if (durationMs > 0L && durationMs - player.positionMs() < 20_000L) continue
                }
                player.replaceAt(position, item)
                DebugLog.log('I', "\"${song.title}\" (coming up) swapped for its recording on YouTube", null)
            }
        }
    }

    private suspend fun matchOnYoutube(
        missed: HashSet<String>,
        resolver: YoutubeResolver,
        item: MediaItem,
    ): Pair<StoredSong, YoutubeVideo>? {
        // Non-numeric ids such as "yt:" or "co:" items are never matched.
        val songId = item.mediaId.toLongOrNull() ?: return null
        val hash = lookupTrack(songId)?.id
        if (hash == null || hash in missed || friendHas(hash)) return null
        val match = resolver.resolveYoutube(hash)
        if (match == null) {
            // Only a null answer from the resolver is recorded as a miss.
            missed.add(hash)
            return null
        }
        return match
    }

    fun friendHas(hash: String?): Boolean {
        val songs = viewModel.friendSongs.value
        // Returns false while the friend's list is null. A null hash matches only songs whose
        // contentHash is null.
        return songs != null && songs.any { it.contentHash == hash }
    }

    // ===================== Helpers =====================

    /** Looks a track up by its store id; misses are cached too. */
    private suspend fun lookupTrack(longId: Long): Track? {
        val key = longId.toString()
        if (resolvedCache.containsKey(key)) {
            return resolvedCache[key]
        }
        val song = repository.findById(longId)
        // The store's content hash becomes the track id, and itag is left null.
        val track = song?.let { Track(it.durationMs, it.contentHash, it.title, it.artist, null) }
        resolvedCache[key] = track
        return track
    }

    private suspend fun toTrackFromMedia(item: MediaItem): Track? {
        val mediaId = item.mediaId
        // "podcast:" items never become tracks.
        if (mediaId.startsWith("podcast:")) return null
        val videoId = mediaId.takeIf { it.startsWith("yt:") }?.removePrefix("yt:")
        if (videoId != null) {
            val md = item.mediaMetadata
            val title = md.title?.toString() ?: ""
            val artist = md.artist?.toString() ?: ""
            val durationMs = md.durationMs ?: 0L
            val current = player.currentItem()
            // The live stream's itag wins, but only for the current item while the player is
            // streaming; otherwise a non-blank stored itag is used.
            val streamingItag = if (mediaId == current?.mediaId && player.isStreaming()) {
                player.youtubeStream?.itag
            } else {
                null
            }
            val itag = streamingItag ?: md.extras?.getString("dyla.yt_itag")?.takeIf { it.isNotBlank() }
            return Track(durationMs, "yt:$videoId", title, artist, itag)
        }
        val md = item.mediaMetadata

        return when {
            mediaId.startsWith("co:") -> {
                // "co:" items carry their hash in extras; without it the result is null. Duration
                // is 0 because toMediaItem stores none.
                val contentHash = md.extras?.getString(KEY_CONTENT_HASH) ?: return null
                Track(
                    0L,
                    contentHash,
                    md.title?.toString().orEmpty(),
                    md.artist?.toString().orEmpty(),
                    null,
                )
            }

            else -> mediaId.toLongOrNull()?.let { lookupTrack(it) }
        }
    }

    // coord: the two members the class calls and lacks, written from those calls.

    /** A "yt:" track's audio kept by the YouTube downloads (cache/youtube-audio, beside [cacheDir]). */
    private fun localPathFor(id: String?): String? {
        // m4a is checked before mp3. A missing or empty file has length 0 and is skipped.
        val videoId = id?.takeIf { it.startsWith("yt:") }?.removePrefix("yt:") ?: return null
        val dir = File(cacheDir.parentFile, "youtube-audio")
        return listOf("m4a", "mp3").map { File(dir, "$videoId.$it") }.firstOrNull { it.length() > 0 }?.path
    }

    /** A local copy of a YouTube recording for the player: its "yt:" id, file, itag and length. */
    private fun buildMediaItem(path: String, title: String, artist: String, itag: String?, durationMs: Long): MediaItem {
        // A null itag leaves the extras empty, and toTrackFromMedia then reports no itag.
        val extras = Bundle().apply { itag?.let { putString("dyla.yt_itag", it) } }
        return MediaItem.Builder()
            .setMediaId("yt:" + File(path).nameWithoutExtension)
            .setUri(path)
            .setMediaMetadata(
                MediaMetadata.Builder().setTitle(title).setArtist(artist)
                    .setDurationMs(durationMs.takeIf { it > 0 }).setExtras(extras).build(),
            )
            .build()
    }

    companion object {
        /**
         * Written by toMediaItem and read back by toTrackFromMedia for "co:" items.
         */
        private const val KEY_CONTENT_HASH = "dyla.content_hash"

        /** Read-ahead slack, in ms, added to the position when budgeting a download. */
        private const val PREBUFFER_SLACK = 4_000L

        /**
         * No duration is set, and the artist also fills the subtitle.
         */
        fun toMediaItem(
            track: Track,
            file: File,
        ): MediaItem {
            val extras = Bundle().apply {
                putString(KEY_CONTENT_HASH, track.id)
            }

            return MediaItem.Builder()
                // "co:" marks a downloaded copy, keyed by its content hash
                .setMediaId("co:${track.id}")
                .setUri(file.absolutePath)
                .setMediaMetadata(
                    MediaMetadata.Builder()
                        .setTitle(track.title)
                        .setArtist(track.artist)
                        .setSubtitle(track.artist)
                        .setExtras(extras)
                        .build(),
                )
                .build()
        }

        /** Bytes of [download] needed to play up to [positionMs] plus slack, with a 256 KiB margin. */
        fun budgetBytes(download: Download, durationMs: Long, positionMs: Long): Long {
            // An unknown duration budgets the whole download.
            if (durationMs <= 0L) {
                return download.sizeBytes
            }
            // For example, 10_000_000 bytes over 200_000 ms at position 16_000 gives 20_000 /
            // 200_000 = 0.1, so 1_000_000 + 262_144 = 1_262_144 bytes, capped at the full size. A
            // negative sum is clamped to 0.
            return ((download.sizeBytes.toDouble() * (positionMs + PREBUFFER_SLACK).coerceAtLeast(0L) / durationMs).toLong() + 262_144L)
                .coerceAtMost(download.sizeBytes)
        }

        /**
         * Builds the same track as lookupTrack, with a null itag.
         */
        fun Song.toTrack(): Track =
            Track(durationMs, contentHash, title, artist, null)
    }
}
