/*
 * Polls a PlaybackSession so it follows a target position taken from targetDelayProvider. Each
 * tick smooths that target and then acts on the player's playback state: seek and pause, gate
 * playWhenReady, or fine-tune speed. The last sample, the seek and adapt times, the catch-up flag
 * and the measured delay persist across ticks and are reset when indices[0] changes.
 * delayEstimate[0] and the jump counter in stats are updated in place, so the learned seek delay
 * carries over to later calls.
 */
package unnamed

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

// Every 100 ms, steers the player's position and speed towards the target position; logs stats every 5 s.
suspend fun CoroutineScope.driftCorrectionLoop(
    player: PlaybackSession?,
    indices: IntArray,
    stats: Path2,
    delayEstimate: LongArray,
    syncEnabled: ut3<Boolean>,
    targetDelayProvider: ut3<() -> Long>,
    tag: ut3<String>,
    quality: ut3<Int>,
) {
    // With no player the function returns at once without looping.
    val p = player ?: return
    var lastIndex = -1
    var lastSample = 0L
    var lastSeek = 0L
    var lastAdapt = 0L
    var maxDrift = 0L
    var lastLog = SystemClock.elapsedRealtime()
    // -1 means there is no smoothed estimate yet, which forces re-anchoring on the next tick.
    var measuredDelay = -1L
    var catchUp = false
    while (isActive) {
        delay(100L)
        if (p.getCurrentItem() != null) {
            val now = SystemClock.elapsedRealtime()
            val sync = syncEnabled.value
            if (!sync) {
                catchUp = false
            }
            val index = indices[0]
            // A new indices[0] drops the timers, catch-up and estimate left from the previous
            // item.
            if (lastIndex != index) {
                lastSeek = 0L
                lastAdapt = 0L
                catchUp = false
                measuredDelay = -1L
            }
            var target = targetDelayProvider.value()
            // The fresh target is compared with an extrapolation from the last anchor. Example:
            // anchored 1000 ms ago with measuredDelay 5000, the extrapolation is 6000; a target of
            // 6080 gives accuracy 80 and nudges measuredDelay to 5010. An error over 150 ms
            // re-anchors instead.
            val accuracy = target - (now - lastSample + measuredDelay)
            if (sync && measuredDelay >= 0L && abs(accuracy) <= 150L) {
                measuredDelay += accuracy / 8L
            } else {
                lastSample = now
                measuredDelay = target
            }
            if (sync) {
                target = now - lastSample + measuredDelay
            }
            // drift is the target position in ms, not a difference; drift2 below holds the
            // player's offset from it.
            val drift = target
            val stats2 = stats
            if (now - lastLog >= 5000L) {
                val logTag = tag.value
                val height = quality.value
                val speed = p.getParameters().a
                val jumps = stats2.jumps
                val dropped = stats2.dropped
                val rebuffers = stats2.rebuffers
                val aheadS = (p.getBufferedPosition() - p.getCurrentPosition()) / 1000L
                val bwKbps = stats2.bandwidth / 1000L
                Log.i(
                    "PlayerSync",
                    logTag + " " + height + "p: drift<=" + maxDrift + "ms speed " + speed + " jumps " + jumps + " dropped " + dropped + " rebuffers " + rebuffers + " ahead " + aheadS + "s bw " + bwKbps + "kbps",
                )
                lastLog = now
                maxDrift = 0L
            }
            if (p.getPlaybackState() == 4) {
                val durRaw = p.getDuration()
                // -9223372036854775807 marks an unknown duration
                val duration = if (durRaw == -9223372036854775807L) null else durRaw
                // Seeks are skipped within 1500 ms of a known end and more often than every 300
                // ms. With sync the lead is 1.5 × delayEstimate[0] but at least 600: an estimate
                // of 500 gives 750, and 300 gives 600.
                if (drift < (duration ?: Long.MAX_VALUE) - 1500L && now - lastSeek > 300L) {
                    val extra = if (sync) {
                        val precharge = delayEstimate[0] * 3L / 2L
                        max(precharge, 600L)
                    } else {
                        0L
                    }
                    val seekTo = max(drift + extra, 0L)
                    p.seekTo(5, seekTo)
                    p.setPlayWhenReady(false)
                    lastAdapt = now
                    lastSeek = now
                    catchUp = sync
                }
                lastIndex = index
            } else if (p.getPlaybackState() != 3) {
                // In states other than 3 and 4 the player plays only when syncing and not in
                // catch-up, and the setter is called only on a change.
                val play = sync && !catchUp
                if (p.getPlayWhenReady() != play) {
                    p.setPlayWhenReady(play)
                }
                lastIndex = index
            } else {
                if (lastAdapt > 0L) {
                    // Blends the time from the last seek to state 3 into the estimate at a weight
                    // of 1/4. Example: an old value of 400 and a measured 800 give (1200 + 800) /
                    // 4 = 500, clamped to 80..2000.
                    delayEstimate[0] =
                        ((delayEstimate[0] * 3L + (now - lastAdapt)) / 4L).coerceIn(80L, 2000L)
                    lastAdapt = 0L
                }
                // Positive drift2 means the player is ahead of the target. maxDrift keeps the
                // signed value with the largest magnitude until the next log.
                val drift2 = p.getCurrentPosition() - drift
                if (abs(drift2) > abs(maxDrift)) {
                    maxDrift = drift2
                }
                if (!sync) {
                    if (p.getPlayWhenReady()) {
                        p.setPlayWhenReady(false)
                    }
                    // Without sync the player stays paused and is re-seeked whenever it is more
                    // than 120 ms off, at most once per 300 ms.
                    if (abs(drift2) > 120L) {
                        if (now - lastSeek > 300L) {
                            p.seekTo(5, max(drift, 0L))
                            lastSeek = now
                        }
                    }
                    lastIndex = index
                } else {
                    // Being ahead by 121–2999 ms starts catch-up, which pauses until drift2
                    // reaches 0 or below. From 0 to 120 ms the current state is kept.
                    if (drift2 > 120L) {
                        if (drift2 < 3000L) {
                            catchUp = true
                        }
                    } else {
                        if (catchUp) {
                            if (drift2 <= 0L) {
                                catchUp = false
                            }
                        }
                    }
                    if (catchUp) {
                        if (p.getPlayWhenReady()) {
                            p.setPlayWhenReady(false)
                        }
                        lastIndex = index
                    } else {
                        if (!p.getPlayWhenReady()) {
                            p.setPlayWhenReady(true)
                        }
                        // Being behind by more than 400 ms, or ahead by 3000 ms or more, triggers
                        // a throttled jump: speed resets to 1, the seek adds the same lead as
                        // above, and the jump is counted.
                        if ((drift2 < -400L || drift2 >= 3000L) && now - lastSeek > 2000L) {
                            if (p.getParameters().a != 1f) {
                                p.setSpeed(1.0f)
                            }
                            val precharge3 = delayEstimate[0]
                            val resumeLead = max(
                                max(precharge3 * 3L / 2L, 600L) + drift,
                                0L,
                            )
                            p.seekTo(5, resumeLead)
                            p.setPlayWhenReady(false)
                            stats2.jumps++
                            lastAdapt = now
                            lastSeek = now
                            lastIndex = index
                            catchUp = true
                        } else {
                            val speedAfterSeek = if (abs(drift2) < 40L) {
                                1f
                            } else {
                                // Speed is proportional to the offset, clamped and rounded to two
                                // decimals. For example, drift2 = 100 gives 0.95, and drift2 =
                                // -300 gives 1.15, which clamps to 1.06.
                                val raw2 = (1f - drift2 / 2000.0f).coerceIn(0.94f, 1.06f)
                                (raw2 * 100.0f).roundToInt() / 100.0f
                            }
                            if (p.getParameters().a != speedAfterSeek) {
                                val params2 = og4(speedAfterSeek)
                                p.setParameters(params2)
                            }
                            lastIndex = index
                        }
                    }
                }
            }
        }
    }
}
