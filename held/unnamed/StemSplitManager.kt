package unnamed

import com.garmetix.engine.NativeAudioEngine
import com.garmetix.engine.NativeStemSplitter
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

internal class StemSplitManager(
    private val audioEngine: NativeAudioEngine,
    private val stemSplitter: NativeStemSplitter,
    private val fileStore: TrackQueue,
    private val dispatcher: CoroutineDispatcher
) {
    private val mutableState = MutableStateFlow<SplitState>(SplitState.Idle)
    val state: StateFlow<SplitState> = mutableState.asStateFlow()

    private val generation = AtomicLong()
    private val mutex = Mutex()
    private val lock = Any()

    private var liveVersion: String? = null
    private var sampleRate = 48_000

    @Volatile
    private var sessionJob: Callback<*>? = null

    val isBusy: Boolean
        get() = mutableState.value is SplitState.Live || mutableState.value is SplitState.Splitting

    suspend fun splitTrack(artwork: String, filePath: String, uri: File): Boolean {
        // Stopping a live session, bumping the generation and publishing Splitting all happen
        // under one lock, so a late error or cancellation from an older split cannot overwrite
        // this state.
        val splitGeneration = synchronized(lock) {
            if (mutableState.value is SplitState.Live) {
                reset(resumeFullTrack = true)
            }
            generation.incrementAndGet().also {
                mutableState.value = SplitState.Splitting(filePath, 0f)
            }
        }

        return try {
            withContext(dispatcher) {
                // The mutex runs one split at a time; a newer call waits here until the older
                // split finishes.
                mutex.lock()
                try {
                    splitTrackLocked(artwork, filePath, uri, splitGeneration)
                } finally {
                    mutex.unlock()
                }
            }
        } catch (cancellation: CancellationException) {
            synchronized(lock) {
                // Reset only if no newer split has started since; cancellation is then rethrown so
                // the caller still sees it.
                if (generation.get() == splitGeneration) reset(resumeFullTrack = true)
            }
            throw cancellation
        } catch (error: Exception) {
            // Any other failure becomes a Failed state and a false result, not an exception.
            publishError(splitGeneration, error.message ?: "That track could not be split")
            false
        }
    }

    fun publishError(splitGeneration: Long, message: String) {
        synchronized(lock) {
            // a newer split may already have replaced this one
            if (generation.get() == splitGeneration) {
                mutableState.value = SplitState.Failed(message)
            }
        }
    }

    fun reset(resumeFullTrack: Boolean) = synchronized(lock) {
        // Bumping the generation makes a still-running split's later publishError a no-op.
        generation.incrementAndGet()

        val active = mutableState.value
        if (active is SplitState.Live) {
            // Position and play state are read before track 1 is unloaded and track 0 reloaded.
            val position = audioEngine.getPosition(0)
            val playing = audioEngine.isPlaying(0)

            audioEngine.setStemPlayback(false)
            audioEngine.setPlaying(1, false)
            audioEngine.unload(1)
            audioEngine.setVolume(1f, 0)

            val path = liveVersion
            if (resumeFullTrack && path != null) {
                val rate = audioEngine.getOutputFormat().sampleRate.takeIf { it > 0 } ?: 48_000
                if (audioEngine.load(path, 0, rate, 2)) {
                    // The position is rescaled from sampleRate to the new rate, e.g. 96,000 at
                    // 48,000 becomes 88,200 at 44,100.
                    val converted = position.toDouble() * rate / sampleRate
                    audioEngine.seek(0, converted.toLong())
                    audioEngine.setPlaying(0, playing)
                }
            }
        }

        liveVersion = null
        mutableState.value = SplitState.Idle
    }

    internal fun cacheKey(uri: File, id: Int): String {
        val modifiedAt = uri.lastModified()
        // Path, size, modification time and id all feed the key, so changing any of them gives a
        // new 64-character hex key.
        val payload = "hpss-linked-v3|${uri.canonicalPath}|${uri.length()}|${modifiedAt}|$id"
        val digest = MessageDigest.getInstance("SHA-256").digest(payload.toByteArray())
        return digest.joinToString("") { byte -> "%02x".format(byte) }
    }
}
