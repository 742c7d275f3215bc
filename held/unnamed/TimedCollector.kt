package unnamed

import kotlin.jvm.internal.Ref

/**
 * Waits for a first [Candidate] and then for one past the threshold, reports it through
 * [onStart] and [onFrame], keeps following it and ends with [onSuccess] or [onFailure].
 */
class TimedCollector(
    private val onStart: (OffsetValue) -> Unit,
    private val onFrame: (Candidate, Float) -> Unit,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit
) : suspend (DelayScheduler) -> Unit {

    override suspend fun invoke(source: DelayScheduler) {
        val instance = Scheduler.awaitCandidate(source, false)
        val feed = instance.id
        val hint = instance.type

        // Set by the threshold callback to the last value it reported
        val lastFloat = Ref.FloatRef()

        val record = ChatRenderer.awaitThreshold(source, feed, hint, RefUpdateLambda(6, lastFloat))

        // When no candidate passes the threshold, this returns without calling any callback.
        record ?: return

        onStart(OffsetValue(record.position))
        // Reports the value last recorded by the threshold callback before the crossing.
        onFrame(record, lastFloat.element)

        // The tracking result picks exactly one of onSuccess or onFailure.
        val settled = ChatRenderer.track(source, record.id, FrameForwarder(onFrame, 0))

        if (settled) {
            onSuccess()
        } else {
            onFailure()
        }
    }
}
