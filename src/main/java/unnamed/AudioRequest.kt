package unnamed

import android.os.Handler
import androidx.media3.common.MediaItem
import com.garmetix.engine.NativeAudioEngine
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.runBlocking

/**
 * PlaylistPlayer's primary adapter: puts a podcast episode of the queue ("podcast:<key>") on the
 * engine's deck 0 from its downloaded file, or else its audio fetched through [streams], at the
 * asked position or where it was left (kept in the library's podcast_episode row). The result goes
 * to the load callback on [mainHandler]: (loaded, error message).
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
    /** The audio-cache download of the episode on deck 0 when it is not downloaded. */
    @Volatile private var fetched: AudioSink? = null

    fun currentStreamId(): String? = current

    @Volatile private var loading = false

    /** Whether the episode is still being fetched or opened: PlaylistPlayer reports buffering meanwhile. */
    fun isPlaying(): Boolean = loading

    fun load(item: MediaItem, startMs: Long?, sampleRate: Int, channels: Int, volume: Float, callback: (Boolean, String?) -> Any?) {
        val key = StreamItems.streamId(item)
        val gen = ++generation
        current = key
        if (key == null) {
            mainHandler.post { callback(false, "Not a podcast episode") }
            return
        }
        loading = true
        executor.execute {
            val file = runCatching { runBlocking { library.getCachedFile(key) } }.getOrNull()
                ?.also { synchronized(this@AudioRequest) { fetched?.let { sink -> fetched = null; streams?.release(sink) } } }
                ?: fetch(item, key, gen)
            val resumeMs = startMs ?: positions[key] ?: runCatching { runBlocking { library.getCachedBytes(key) } }.getOrDefault(0L)
            val loaded = file != null && engine.deckLoad(file.path, 0, sampleRate, channels)
            if (loaded && resumeMs > 0L) engine.deckSeek(0, resumeMs * sampleRate / 1000L)
            if (loaded) engine.deckSetRate(volume, 0)
            mainHandler.post {
                if (gen != generation) return@post
                loading = false
                if (!loaded) current = null
                callback(loaded, if (file == null) "Couldn't load the episode. Check your connection." else if (!loaded) "The episode could not be opened" else null)
            }
        }
    }

    /** The episode's audio fetched whole into the audio cache; null when it can't be had or a newer load came first. */
    private fun fetch(item: MediaItem, key: String, gen: Int): java.io.File? {
        val cache = streams ?: return null
        val url = item.localConfiguration?.uri?.toString()
            ?: runCatching { runBlocking { library.loadEpisode(key) } }.getOrNull()?.info?.audioUrl ?: return null
        val sink = cache.acquire(url, null, null)
        synchronized(this) {
            if (gen != generation) {
                cache.release(sink)
                return null
            }
            fetched?.let(cache::release)
            fetched = sink
        }
        sink.source.fullDownload.set(true)
        sink.source.resume()
        val deadline = System.currentTimeMillis() + 120_000L
        while (!sink.progress.value.complete && gen == generation && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val progress = sink.progress.value
        return sink.file.takeIf { progress.complete && progress.failureMessage == null && gen == generation }
    }

    /** Moves the episode on deck 0 to [positionMs]; [onDone] hears whether it worked. */
    fun seek(positionMs: Long, onDone: (Any?) -> Any?) {
        val rate = engine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48000
        val ok = current != null && engine.deckSeek(0, positionMs.coerceAtLeast(0L) * rate / 1000L)
        mainHandler.post { onDone(ok) }
    }

    /** Remembers where [streamId] was left, so a later load resumes there. */
    fun saveProgress(positionMs: Long, durationMs: Long, streamId: String) {
        val finished = durationMs > 0L && positionMs >= durationMs
        positions[streamId] = if (finished) 0L else positionMs
        executor.execute { runCatching { runBlocking { library.savePosition(streamId, if (finished) 0L else positionMs, finished) } } }
    }

    fun release() {
        generation++
        loading = false
        synchronized(this) { fetched?.let { sink -> fetched = null; streams?.release(sink) } }
        if (current != null) {
            engine.deckSetPlaying(0, false)
            current = null
        }
    }
}
