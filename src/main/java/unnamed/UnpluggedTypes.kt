package unnamed

import com.garmetix.engine.UnpluggedNative
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

/** Unplugged's state (UnpluggedPlayer.publicState): [Idle], [Rendering], [UnpluggedPlaying] or [Failed]. */
sealed interface ProgressStyle

object Idle : ProgressStyle

/** The rendered arrangement of [title] at [path] is ready to play at [speed] (capo and tempo shown with it). */
data class UnpluggedPlaying(
    val title: String,
    val path: String,
    val capo: Int,
    val bpm: Float,
    val speed: Double,
    val renderSeconds: Double,
) : ProgressStyle

/** The step a [Rendering] is at: fetching the song, then the native arrangement. */
enum class RenderingStep { Downloading, Arranging }

/** The instruments of an unplugged arrangement; the ordinal is what the native renderer takes. */
enum class EnsembleType { GUITAR, PIANO, GUITAR_AND_PIANO }

/** Where the native render keeps its Opus library copy, and the tags it gets. */
class RenderOptions(@JvmField val keepOpus: String, @JvmField val title: String, @JvmField val artist: String)

/** The native render's JSON summary (UnpluggedSession.render). */
class RenderResult(
    val audioSeconds: Double,
    val bpm: Float,
    val beatsPerBar: Int,
    val capo: Int,
    val tuningCents: Float,
    val chordConfidence: Float,
    val elapsedSeconds: Double,
    val splitSeconds: Double,
    val arrangement: String,
    val chart: String,
    /** Why no library copy was kept; empty when it was. */
    val libraryError: String,
    val speed: Double,
) {
    val summary: String get() = "$arrangement, $beatsPerBar beats per bar, capo $capo"
}

class RenderException(message: String) : Exception(message)

/** Passes the native renderer's progress on to [listener]. */
class NativeCallback(private val kind: Byte, private val listener: UnpluggedNative.Listener) : UnpluggedNative.Listener {
    override fun onProgress(stage: Int, fraction: Float): Boolean = listener.onProgress(stage, fraction)
}

/**
 * Shows a render's progress while its task is current; returning false stops the native render
 * once the task was cancelled or replaced.
 */
class ProgressListener2(
    private val player: UnpluggedPlayer,
    private val token: CoroutineContext,
    private val gen: Long,
    mediaId: String?,
) : UnpluggedNative.Listener {
    override fun onProgress(stage: Int, fraction: Float): Boolean = synchronized(player.lock) {
        if (!UnpluggedPlayer.isCurrent(token, player, gen)) return false
        val s = player.publicState.value as? Rendering
        if (s != null) player.state.value = s.copy(step = RenderingStep.Arranging, fraction = fraction)
        true
    }
}

/** Who plays what Unplugged renders (the playback service's player); told when an unplugged song stops. */
interface UnpluggedListener {
    fun onUnpluggedStopped(sampleRate: Int, key: String?)

    /** Plays the rendering at [path] (made for output rate [sampleRate]) at [speed]; false when it could not. */
    fun playAtRate(path: String, sampleRate: Int, speed: Double): Boolean
}

/** Shows how far the song's download got while task [gen] is current. */
class ProgressCallback2(private val player: UnpluggedPlayer, private val gen: Long) : (Float) -> Unit {
    override fun invoke(fraction: Float) = synchronized(player.lock) {
        val s = player.publicState.value as? Rendering
        if (s != null && UnpluggedPlayer.isCurrent(EmptyCoroutineContext, player, gen)) player.state.value = s.copy(fraction = fraction)
    }
}
