package unnamed

import androidx.media3.common.MediaItem

/**
 * How the next track enters: its deck rate and gain, where it starts, and the crossfade (length,
 * curve, gains at its two ends and the engine's fade mode). A zero crossfade is a cut.
 */
class TransitionParams(
    private val rate: Float = 1f,
    private val volume: Float = 1f,
    private val startOffsetMs: Double = 0.0,
    private val crossfadeMs: Double = 0.0,
    private val curve: Int = 0,
    private val startGain: Float = 1f,
    private val endGain: Float = 1f,
    private val mode: Boolean = false,
) {
    fun rate() = rate
    fun volume() = volume
    fun startOffsetMs() = startOffsetMs
    fun crossfadeMs() = crossfadeMs
    fun curve() = curve
    fun startGain() = startGain
    fun endGain() = endGain
    fun mode() = mode
}

/**
 * The next queue item loaded on the standby deck ([slot]) and the engine events that switch to it
 * at [scheduledFrame] (-1 while none is scheduled). [targetIndex] is its index in the queue.
 */
class PendingTransition(
    private val slot: Int,
    private val mediaEntry: MediaItem,
    private val targetIndex: Int,
    private val params: TransitionParams? = null,
) {
    private var eventIds: List<Long> = emptyList()
    private var scheduledFrame = -1L

    fun slot() = slot
    fun mediaEntry() = mediaEntry
    fun targetIndex() = targetIndex
    fun params() = params
    fun eventIds() = eventIds
    fun setEventIds(ids: List<Long>) { eventIds = ids }
    fun scheduledFrame() = scheduledFrame
    fun setScheduledFrame(frame: Long) { scheduledFrame = frame }
}

/** A queue read back from PlaybackStateRepository, ready to be put in the player. */
class RestoredQueue(
    val items: List<MediaItem>,
    val index: Int,
    val positionMs: Long,
    val wasPlaying: Boolean,
    /** Auto-DJ was on when the queue was saved: it starts again from the restored track. */
    val autoDj: Boolean = false,
)

/** Stops a load in flight (PlaylistPlayer.cancelPendingFuture). */
fun interface LoadCancellation {
    fun cancel()
}
