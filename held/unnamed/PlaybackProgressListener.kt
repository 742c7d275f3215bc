/*
 * Each progress value p is copied into the optional FetchState and passed to its listeners. A
 * TransferProgress for the track is posted only when the whole percentage of totalDuration
 * changes, so 512 of 2048 posts 0.25 once.
 */
package unnamed

import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.internal.Ref

class PlaybackProgressListener(
    val ref: FetchState?,
    val totalDuration: Long,
    val lastPercent: Ref.IntRef,
    val player: AudioFetcher,
    val target: Track
) : Function1<Long, Unit> {
    override fun invoke(o: Long) {
        val p = o
        ref?.let { fs ->
            fs.progress = p
            (fs.listeners as CopyOnWriteArrayList<Function1<Long, Unit>>)
                .forEach { it.invoke(p) }
        }
        // totalDuration must not be zero, or this division throws.
        val pct = (p * 100L / totalDuration).toInt()
        if (pct != lastPercent.element) {
            lastPercent.element = pct
            player.progressSink.post(TransferProgress(target.trackId, pct / 100f, true))
        }
    }
}
