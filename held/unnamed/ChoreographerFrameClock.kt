/*
 * Suspends the calling coroutine until a Choreographer frame, then resumes it with what onFrame
 * returns, through a ResumingFrameCallback. When the scheduler drives the same choreographer, the
 * callback joins the scheduler's shared list under its lock; otherwise it is posted on its own.
 * Each path attaches its own cancellation handler.
 */
package unnamed

import android.view.Choreographer
import kotlinx.coroutines.suspendCancellableCoroutine

class ChoreographerFrameClock(
    val choreographer: Choreographer,
    val scheduler: FrameScheduler
) : FrameClock {
    override suspend fun <R> withFrame(onFrame: (frameTimeNanos: Long) -> R): R {
        val sch = scheduler
        return suspendCancellableCoroutine { co ->
            val vd1 =
                ResumingFrameCallback(
                    co,
                    this@ChoreographerFrameClock,
                    onFrame
                )
            if(sch.choreographer == choreographer) {
                // queue on the scheduler and post its dispatch callback once per frame
                synchronized(sch.lock) {
                    sch.frameCallbacks.add(vd1)
                    if (!sch.frameScheduled) {
                        sch.frameScheduled = true
                        sch.choreographer.postFrameCallback(sch.dispatchCallback)
                    }
                }
                co.invokeOnCancellation(SchedulerCancelHandler(sch, vd1, 1.toByte()))
            } else {
                // A different choreographer bypasses the scheduler's batching, so the callback is
                // posted directly and the cancel handler gets this clock rather than the
                // scheduler.
                choreographer.postFrameCallback(vd1)
                co.invokeOnCancellation(FrameCancelHandler(this, vd1, 0.toByte()))
            }
        }
    }
}
