package unnamed

import android.content.Context
import android.media.AudioTrack
import android.os.Handler
import android.os.Looper
import com.garmetix.engine.KokoroSession
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicLong

/**
 * The bundled Kokoro voice of the radio host. Work runs one task at a time on [executor];
 * [generation] is the request token: a request whose token is no longer current stops.
 * The Kokoro model and the English phonemizer's tables (OfflineVoiceStore, EnglishPhonemizer) are
 * not in this build, so loading reports that and the host falls back to another voice.
 */
class KokoroEngine(val context: Context) {
    val handler = Handler(Looper.getMainLooper())
    val executor: ExecutorService = Executors.newSingleThreadExecutor(WorkerThreadFactory(1))
    val generation = AtomicLong()
    @Volatile var quality: VoiceQuality? = null
    @Volatile var session: KokoroSession? = null
    @Volatile var track: AudioTrack? = null

    /** Loads [quality]'s model; throws with the reason shown to the user when it can't. */
    fun load(quality: VoiceQuality) {
        if (session != null && this.quality == quality) return
        throw IllegalStateException("${quality.title} isn't in this build")
    }

    /** Speaks [text] with host [voice] (0 or 1); null once [request] is superseded. */
    fun speak(quality: VoiceQuality, text: String, voice: Int, speed: Float, request: Long): FloatArray? {
        load(quality)
        throw IllegalStateException("Kokoro can't pronounce text in this build")
    }

    /** Supersedes the running request and stops its audio. */
    fun cancel() {
        generation.incrementAndGet()
        session?.cancel()
        runCatching { track?.pause(); track?.flush() }
    }

    fun release() {
        cancel()
        session?.close()
        session = null
    }

    companion object {
        const val SAMPLE_RATE = 24_000
    }
}
