package unnamed

import android.os.Handler
import androidx.media3.common.MediaItem
import com.garmetix.engine.NativeAudioEngine
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking

/**
 * PlaylistPlayer's primary adapter: puts a podcast episode of the queue ("podcast:<key>") on the
 * engine's deck 0 from its downloaded file, at the asked position or where it was left. The
 * result goes to the load callback on [mainHandler]: (loaded, error message).
 */
class AudioRequest(
    val engine: NativeAudioEngine,
    val streams: SharedResourceCache?,
    val library: EpisodeRepository,
    val mainHandler: Handler,
) {
    private val executor = Executors.newSingleThreadExecutor(WorkerThreadFactory(4))
    private val positions = ConcurrentHashMap<String, Long>()

    @Volatile private var generation = 0
    @Volatile private var current: String? = null

    fun currentStreamId(): String? = current

    fun isPlaying(): Boolean = current != null && engine.deckIsPlaying(0) && !engine.hasFinishedDeck(0)

    fun load(item: MediaItem, startMs: Long?, sampleRate: Int, channels: Int, volume: Float, callback: (Boolean, String?) -> Any?) {
        val key = StreamItems.streamId(item)
        val gen = ++generation
        current = key
        if (key == null) {
            mainHandler.post { callback(false, "Not a podcast episode") }
            return
        }
        executor.execute {
            val file = runCatching { runBlocking { library.getCachedFile(key) } }.getOrNull()
            val resumeMs = startMs ?: positions[key] ?: runCatching { runBlocking { library.getCachedBytes(key) } }.getOrDefault(0L)
            val loaded = file != null && engine.deckLoad(file.path, 0, sampleRate, channels)
            if (loaded && resumeMs > 0L) engine.deckSeek(0, resumeMs * sampleRate / 1000L)
            if (loaded) engine.deckSetRate(volume, 0)
            mainHandler.post {
                if (gen != generation) return@post
                if (!loaded) current = null
                callback(loaded, if (file == null) "Episode not downloaded" else if (!loaded) "The episode could not be opened" else null)
            }
        }
    }

    /** Moves the episode on deck 0 to [positionMs]; [onDone] hears whether it worked. */
    fun seek(positionMs: Long, onDone: (Any?) -> Any?) {
        val rate = engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
        val ok = current != null && engine.deckSeek(0, positionMs.coerceAtLeast(0L) * rate / 1000L)
        mainHandler.post { onDone(ok) }
    }

    /** Remembers where [streamId] was left, so a later load resumes there. */
    fun saveProgress(positionMs: Long, durationMs: Long, streamId: String) {
        positions[streamId] = if (durationMs > 0L && positionMs >= durationMs) 0L else positionMs
    }

    fun release() {
        generation++
        if (current != null) {
            engine.deckSetPlaying(0, false)
            current = null
        }
    }
}
