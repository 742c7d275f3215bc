/*
 * Splits a track into harmonic and percussive stems and plays them on two decks of the native
 * engine in place of the full track. Every call to splitTrack or reset increments generation, and
 * work started earlier compares its captured value to the current one before publishing anything.
 * lock guards the state flow and all deck changes, while mutex lets only one split run at a time
 * on dispatcher. reset reloads the full track on deck 0 at the stem position, so playback
 * continues where the stems were.
 */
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
import kotlinx.coroutines.Deferred as Callback
import unnamed.AudioSlotPlayer as TrackQueue

internal class StemSplitManager(
    private val audioEngine: NativeAudioEngine,
    private val stemSplitter: NativeStemSplitter,
    private val fileStore: TrackQueue,
    private val dispatcher: CoroutineDispatcher
) {
    /**
     * Observers read state: Idle, Splitting with progress, Live or Failed.
     */
    private val mutableState = MutableStateFlow<SplitState>(SplitState.Idle)
    val state: StateFlow<SplitState> = mutableState.asStateFlow()

    private val generation = AtomicLong()
    private val mutex = Mutex()
    private val lock = Any()

    /**
     * liveVersion is the full track's path and sampleRate the rate the stems were loaded at; reset
     * uses both to reload and re-time deck 0.
     */
    private var liveVersion: String? = null
    private var sampleRate = 48_000

    @Volatile
    private var sessionJob: Callback<*>? = null

    /**
     * True while a split runs or stems are playing.
     */
    val isBusy: Boolean
        get() = mutableState.value is SplitState.Live || mutableState.value is SplitState.Splitting

    suspend fun splitTrack(artwork: String, filePath: String, uri: File): Boolean {
        // Under lock, any live stems are replaced by the full track, generation is incremented and
        // Splitting at 0 is published in one step.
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
                mutex.lock()
                try {
                    splitTrackLocked(artwork, filePath, uri, splitGeneration)
                } finally {
                    mutex.unlock()
                }
            }
        } catch (cancellation: CancellationException) {
            synchronized(lock) {
                if (generation.get() == splitGeneration) reset(resumeFullTrack = true)
            }
            throw cancellation
        } catch (error: Exception) {
            // Any other failure becomes Failed with its message and a false result.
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
        // Incrementing first makes any split still running see itself superseded.
        generation.incrementAndGet()

        val active = mutableState.value
        if (active is SplitState.Live) {
            val position = audioEngine.deckPositionFrames(0)
            val playing = audioEngine.deckIsPlaying(0)

            audioEngine.setStemMode(false)
            audioEngine.deckSetPlaying(1, false)
            audioEngine.deckUnload(1)
            audioEngine.deckSetGain(1f, 0)

            val path = liveVersion
            if (resumeFullTrack && path != null) {
                val rate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48_000
                if (audioEngine.deckLoad(path, 0, rate, 2)) {
                    // The deck position is in stem frames, so it is scaled to the new rate: 96000
                    // frames at 48000 reloaded at 44100 gives 88200.
                    val converted = position.toDouble() * rate / sampleRate
                    audioEngine.deckSeek(0, converted.toLong())
                    audioEngine.deckSetPlaying(0, playing)
                }
            }
        }

        liveVersion = null
        mutableState.value = SplitState.Idle
    }

    /**
     * Exports the harmonic and percussive stems of [uri] (cached by [cacheKey] in the temporary
     * directory, the app's cache on Android) and plays them on decks 0 and 1 from the position the
     * full track had, in the state it had. False when a newer split or a reset superseded this one.
     */
    private fun splitTrackLocked(artwork: String, filePath: String, uri: File, splitGeneration: Long): Boolean {
        val rate = audioEngine.getOutputStats().sampleRateHz.takeIf { it > 0 } ?: 48_000
        val dir = File(System.getProperty("java.io.tmpdir"), "stems").apply { mkdirs() }
        // The stems are reused only when both cached files exist; if either is missing, both are
        // regenerated.
        val key = cacheKey(uri, rate)
        val harmonic = File(dir, "$key-harmonic.wav")
        val percussive = File(dir, "$key-percussive.wav")
        if (!harmonic.isFile || !percussive.isFile) {
            val listener = object : NativeStemSplitter.ProgressListener {
                // Progress only rises and is clamped to 0..1. Non-finite values are ignored, as is
                // 0.3 after 0.4. Once a newer generation exists, the listener returns false.
                override fun onProgress(fraction: Float): Boolean = synchronized(lock) {
                    if (generation.get() != splitGeneration) return@synchronized false
                    val current = mutableState.value as? SplitState.Splitting
                    if (current != null && fraction.isFinite() && fraction > current.progress) {
                        mutableState.value = current.copy(progress = fraction.coerceIn(0f, 1f))
                    }
                    true
                }
            }
            val result = stemSplitter.splitStems(uri.path, harmonic.path, percussive.path, rate, listener)
            // A cancelled split returns false without publishing, since the newer call owns the
            // state.
            if (result.cancelled) return false
            if (!result.success) throw IllegalStateException(result.error ?: "That track could not be split")
        }
        synchronized(lock) {
            // Checked again under lock, because a reset or newer split may have run while the
            // stems were being produced.
            if (generation.get() != splitGeneration) return false
            // the deck heard (deck 1 after a mix) gives the position and state
            val position = audioEngine.deckPositionFrames(fileStore.currentSlot)
            val playing = audioEngine.deckIsPlaying(fileStore.currentSlot)
            // deck 1 carries the second stem, so any crossfade state is dropped first
            fileStore.stop()
            if (!audioEngine.deckLoad(harmonic.path, 0, rate, 2) || !audioEngine.deckLoad(percussive.path, 1, rate, 2)) {
                throw IllegalStateException("The stems could not be loaded")
            }
            audioEngine.setStemMode(true)
            // Both stems get the same gain, position and play state, taken from the deck that was
            // current.
            for (deck in 0..1) {
                audioEngine.deckSetGain(1f, deck)
                audioEngine.deckSeek(deck, position)
                audioEngine.deckSetPlaying(deck, playing)
            }
            liveVersion = uri.path
            sampleRate = rate
            mutableState.value = SplitState.Live(filePath, artwork)
        }
        return true
    }

    /**
     * Hashes the file's canonical path, length, modification time and id with SHA-256, so a
     * changed file or rate gives a new key. The 32 digest bytes become 64 lowercase hex
     * characters.
     */
    internal fun cacheKey(uri: File, id: Int): String {
        val modifiedAt = uri.lastModified()
        val payload = "hpss-linked-v3|${uri.canonicalPath}|${uri.length()}|${modifiedAt}|$id"
        val digest = MessageDigest.getInstance("SHA-256").digest(payload.toByteArray())
        return digest.joinToString("") { byte -> "%02x".format(byte) }
    }
}
