/*
 * Holds one of three playback callbacks, picked by the constructor that built it: a readiness
 * result for a media id, a load result for a playlist item, or a progress chunk added to an atomic
 * counter. target, value, step and interval change meaning per mode. The first two modes mutate
 * the controller and end with refreshQueue, the second only when its checks pass.
 */
package unnamed

import androidx.media3.common.SimpleBasePlayer.MediaItemData as PlaylistItem
import java.util.concurrent.atomic.AtomicLong
import unnamed.PlayFailure as PlaybackError
import unnamed.PlayResult as PlaybackOutcome
import unnamed.PlaySuccess as PlaybackLoaded
import unnamed.PlaylistPlayer as PlaybackController

class PlaybackCallback private constructor(
    private val mode: Byte,
    private val target: Any?,
    private val value: Any?,
    private val step: Int,
    private val interval: Long,
) : (Any?) -> Any? {

    /**
     * Mode 2: step is the chunk size, interval the total, value the running sum, and target
     * receives each new sum.
     */
    constructor(step: Int, target: (Long) -> Any?, value: AtomicLong, interval: Long) :
        this(2, target, value, step, interval)

    constructor(target: PlaybackController, step: Int, interval: Long, value: PlaylistItem) :
        this(1, target, value, step, interval)

    constructor(target: PlaybackController, value: String, interval: Long, step: Int) :
        this(0, target, value, step, interval)

    override fun invoke(o: Any?): Any? {
        when (mode) {
            0.toByte() -> {
                val controller = target as PlaybackController
                val ready = o as Boolean
                // Cleared first, so the pending transition ends whether or not a hold is
                // scheduled.
                controller.transitionPending = false
                val item = controller.items.getOrNull(controller.currentIndex)
                val media = item?.mediaItem
                // A missing item or media yields null, which never equals the captured id, so no
                // hold is scheduled for an item that is no longer current.
                val equal = (if (media == null) null else media.mediaId) == value
                if (ready && equal && controller.playWhenReady) {
                    controller.audioEngine.schedule(interval, HoldStep(step))
                }
                controller.refreshQueue()
                return Unit
            }
            1.toByte() -> {
                val controller = target as PlaybackController
                val item = value as PlaylistItem
                val playbackOutcome = o as PlaybackOutcome
                controller.playing = false
                val ticker = controller.progressTicker
                val handler = controller.handler
                val audioEngine = controller.audioEngine
                // A stale result, for a released controller or an index no longer current, only
                // resets playing.
                if (!controller.released && step == controller.currentIndex) {
                    if (playbackOutcome == PlaybackLoaded) {
                        controller.mediaLoaded = true
                        controller.position = interval
                        audioEngine.deckSetGain(1f, 0)
                        audioEngine.deckSetPlaying(0, controller.engineStarted && controller.playWhenReady)
                        controller.updateDuration(0, controller.getSampleRate())
                        val tracker = controller.transitionTrackerRef
                        val title = item.mediaItem.mediaMetadata.title?.toString()
                        val frames = audioEngine.deckDurationFrames(0)
                        tracker.onTrackStarted(
                            null,
                            title,
                            FrameMath.framesToMillis(controller.getSampleRate(), frames),
                        )
                        if (controller.engineStarted) {
                            // Removing before posting leaves a single pending ticker.
                            handler.removeCallbacks(ticker)
                            handler.post(ticker)
                        }
                    } else {
                        // An outcome that is neither success nor failure returns null and skips
                        // refreshQueue.
                        val error = (playbackOutcome as? PlaybackError) ?: return null
                        controller.setPlaybackError(error.reason)
                    }
                    controller.refreshQueue()
                }
                return Unit
            }
            else -> {
                val function = target as (Long) -> Any?
                val counter = value as AtomicLong
                val index = (o as Int).toLong()
                val chunk = step.toLong()
                // Adds the smaller of chunk and what remains, trimming the last chunk: chunk 4,
                // total 10 and index 2 add min(4, 10 - 8) = 2.
                function(counter.addAndGet(minOf(chunk, interval - index * chunk)))
                return Unit
            }
        }
    }
}
