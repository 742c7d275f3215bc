package unnamed

// Not of the first commit: the records and readings PlaybackCoordinator and AudioFetcher use,
// written from their calls, and the names they read on the hub, the player and the engine joined
// to the members those have.

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.common.SimpleBasePlayer.MediaItemData as PlaylistItem
import com.garmetix.engine.NativeAudioEngine
import java.io.File
import java.util.Collections
import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/** A track as the two ends of a link name it: its length, id (content hash or "yt:" id), title, artist and YouTube itag. */
@Serializable
data class Track(val durationMs: Long, val id: String, val title: String, val artist: String, val itag: String?) {
    /** The name its copy is kept and sent under. */
    val key: String get() = id
}

/** The folder copies of a friend's tracks are received into (the service's cache/co-media). */
class ClientProxy(val dir: File) {
    companion object {
        /** A bare file name: no folder part, not "." or "..", no part-file ending. */
        fun isValidName(name: String): Boolean =
            name.isNotEmpty() && name.length <= 200 && File(name).name == name && name != "." && name != ".." && !name.endsWith(".part")
    }
}

/** The service's handle the coordinator keeps (DashState(this)). */
class DashState(val context: Context)

/** Which end of a listening session this is. */
enum class StepInput { Follow, Lead }

/** A track held at its start since [startedAt] (System.nanoTime). */
data class Step(val id: String?, val title: String, val startedAt: Long)

fun interface Disposable {
    fun dispose()
}

/** A download whose progress listeners are told the bytes received. */
class Download(val sizeBytes: Long) {
    val listeners: MutableList<(Long) -> Unit> = CopyOnWriteArrayList()
}

class DownloadWatch(val download: Download, val listener: (Long) -> Unit, val ticker: Disposable)

/** The progress of one direct fetch; completed once when it ends. */
class FetchState(val name: String, val file: File, val size: Long, val ext: String) {
    val done = CompletableDeferred<Boolean>()
    val finished: Boolean get() = done.isCompleted
    fun complete(ok: Boolean) {
        done.complete(ok)
    }
}

// ---- frames on the link (CoJson registers them) ----
/** Answers a Want: the file follows on the link (or by the file route [via]). */
interface TransferState : DefaultsHolder

/** Whether the friend has the track [trackId] (null: the current one) ready to play. */
@Serializable
@SerialName("status")
data class FriendStatus(val hasTrack: Boolean, val trackId: String? = null) : DefaultsHolder

/** Where the leading end is: its track, position (µs) at [at] (its System.nanoTime), playing or not. */
@Serializable
@SerialName("report")
data class PlaybackReport(
    val at: Long,
    val track: Track?,
    val positionUs: Long,
    val playerMs: Long,
    val playing: Boolean,
    val speed: Double,
    val volume: Float,
    val generation: Int,
    val autoDj: Boolean,
) : DefaultsHolder

/** A shared library's catalog file ([name], [size] bytes, [count] songs) follows; count 0 withdraws it. */
@Serializable
@SerialName("catalog")
data class PlaybackEvent2(val size: Long, val count: Int, val name: String) : DefaultsHolder

// ---- clocks and targets ----
/** A linear fit of a friend's milliseconds against System.nanoTime: ms = (nanos - offset) * scale + origin. */
data class ClockFit(val origin: Double, val scale: Double, val offset: Double)

/** The engine's output clock: its output frame at a System.nanoTime moment. */
class EngineClock(private val engine: NativeAudioEngine) {
    var fit: ClockFit? = null

    fun engineFramesAt(nanos: Long): Double? {
        val timeline = engine.timeline ?: return null
        val rate = engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: return null
        return timeline.outputFrame + (nanos - System.nanoTime()) * rate / 1E9
    }
}

/** The player's position (ms) at a System.nanoTime moment; read on the player's thread. */
class PlayerClock(private val player: PlaylistPlayer) {
    fun positionAt(nanos: Long): Long? {
        if (player.currentMediaEntry() == null) return null
        val now = player.currentPosition
        return if (player.isPlaying) now + (nanos - System.nanoTime()) / 1_000_000L else now
    }
}

data class TransitionInfo(
    val offsetUs: Long,
    val crossfadeUs: Long,
    val tempo: Double?,
    val gain: Float,
    val curve: Float,
    val fadeIn: Boolean,
    val fadeOut: Boolean,
    val volume: Float,
)

/** Where to be: [track] at [positionMs], entered by [transition]; no track when nothing is known. */
data class SyncTarget(val track: Track?, val positionMs: Long? = null, val transition: TransitionInfo? = null)

data class FadePlan(
    val offsetMs: Double,
    val tempo: Double?,
    val gain: Float,
    val crossfadeMs: Double,
    val fadeIn: Boolean,
    val curve: Float,
    val fadeOut: Boolean,
    val volume: Float,
)

fun fadesIn(transition: TransitionType): Boolean = transition != TransitionType.Cut

fun fadesOut(transition: TransitionType): Boolean = transition == TransitionType.FadeThrough

/** How the friend's end mixes into its track. */
data class RemoteMix(
    val songId: Long?,
    val transition: TransitionType,
    val crossfadeSec: Double,
    val offsetFrames: Long,
    val gainDb: Float,
    val tempo: Double?,
    val volume: Float,
)

data class RemoteFormat(val sampleRate: Int)

/** The track the friend's end plays, at [positionMs]. */
data class RemoteTrack(val positionMs: Long?, val mix: RemoteMix, val format: RemoteFormat)

class RemoteState {
    @Volatile var remoteFrame: Long? = null
    val nowPlaying: MutableStateFlow<RemoteTrack?> = MutableStateFlow(null)
    @Volatile var following = false
}

/** The friend's player as this end mirrors it while following it. */
class RemotePlayback {
    val state = RemoteState()
    @Volatile var isBusy = false

    fun isConnected(): Boolean = state.following && state.nowPlaying.value != null

    fun currentSongId(): Long? = state.nowPlaying.value?.mix?.songId
}

object ConfigFlags {
    @Volatile @JvmField var governor = false
}

// ---- the player's, engine's and hub's members under the names the coordinator reads ----
private class PlayerLinkState {
    val remote = RemotePlayback()
    var outputCallback: Any? = null
}

private val linkStates: MutableMap<PlaylistPlayer, PlayerLinkState> = Collections.synchronizedMap(WeakHashMap())

private val PlaylistPlayer.linkState: PlayerLinkState get() = linkStates.getOrPut(this) { PlayerLinkState() }

val PlaylistPlayer.remote: RemotePlayback get() = linkState.remote

var PlaylistPlayer.outputCallback: Any?
    get() = linkState.outputCallback
    set(value) {
        linkState.outputCallback = value
    }

val PlaylistPlayer.queue: List<PlaylistItem> get() = items

val PlaylistItem.item: MediaItem get() = mediaItem

fun PlaylistPlayer.currentItem(): MediaItem? = currentMediaEntry()

fun PlaylistPlayer.setPlaying(play: Boolean) = setPlayWhenReady(play)

fun PlaylistPlayer.deckIndex(): Int = getActiveOutputIndex()

/** The output frame the last transition was scheduled at. */
val PlaylistPlayer.lastFrame: Long get() = lastCompletedPosition

fun PlaylistPlayer.currentWithPosition(): Pair<MediaItem, Long>? = currentMediaEntry()?.let { it to currentPosition }

fun PlaylistPlayer.enqueueNext(item: MediaItem, playNow: Boolean) = playNextOrInsert(item, playNow)

fun PlaylistPlayer.isStreaming(): Boolean = isCurrentStreamed()

val PlaylistPlayer.youtubeStream: YouTubeSession? get() = secondaryAdapter?.session

fun PlaylistPlayer.replaceAt(index: Int, item: MediaItem) = replaceMediaItem(index, item)

/** The active deck's position, read from the engine (any thread). */
fun PlaylistPlayer.positionMs(): Long = framesToMs(getActiveOutputIndex(), getSampleRate())

val NativeAudioEngine.speeds: FloatArray get() = deckRates

val NativeAudioEngine.volumes: FloatArray get() = deckGains

fun NativeAudioEngine.framesPlayed(deck: Int): Double = deckPositionFrames(deck).toDouble()

fun NativeAudioEngine.outputFormat(): StreamInfo = getOutputStats()

val StreamInfo.sampleRate: Int get() = sampleRateHz

fun Timeline.framesAt(speed: Double, deck: Int, outputFrame: Long): Double = extrapolateDeckPosition(speed, deck, outputFrame)

/** The Co song's id is its content hash. */
val Song.contentHash: String get() = id

/** A shared song's name on the link is its id. */
val Song.name: String get() = id

/** The friend's shared library while linked (null until it arrives). */
val LinkSessionManager.friendSongs: StateFlow<List<Song>?> get() = pendingRequest
val LinkSessionManager.theirCatalog: MutableStateFlow<List<Song>?> get() = pendingRequest

/** My own songs offered to the friend. */
val LinkSessionManager.onlineTracks: MutableStateFlow<List<Song>> get() = onlinePeers
val LinkSessionManager.playlist: StateFlow<List<Song>?> get() = onlinePeers

/** Frames of the live link the hub has no use for itself. */
val LinkSessionManager.events: SharedFlow<Any> get() = uiEvents

/** Shows a title waiting for the friend (the session's notice). */
fun LinkSessionManager.setStatusText(text: String?) = setNotice(text)

/** Shows a track's transfer on the session (its progress and title). */
fun LinkSessionManager.setMediaStatus(status: TransferProgress?) = setProgress(status?.fraction?.toDouble(), status?.title)

/** Announces the current session once more to the hub's listeners. */
suspend fun LinkSessionManager.emitNow() = signalFlow.emit(sessionState.value)

// ---- the library as the coordinator reads it ----
suspend fun TrackStore.findByHash(hash: String?): EpisodeDto? = observeSongs().first().firstOrNull { it.contentHash == hash }

/** The library's songs as Co offers them. */
suspend fun TrackStore.allTracks(): List<Song> =
    observeSongs().first().map { Song(it.durationMs, it.contentHash, it.title, it.artist, it.album) }

fun EpisodeDto.toPlayableItem(): MediaItem? = TrackConversions.toMediaEntry(this)

private val catalogSerializer = ListSerializer(Song.serializer())

fun writeCatalog(file: File, songs: List<Song>) = file.apply { parentFile?.mkdirs() }.writeText(CoJson.json.encodeToString(catalogSerializer, songs))

fun decodeCatalog(file: File): List<Song>? = runCatching { CoJson.json.decodeFromString(catalogSerializer, file.readText()) }.getOrNull()
