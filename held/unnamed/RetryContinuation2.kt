/*
 * Continuation frame for owner.resolveTrack: keeps the saved query, result and label, and on
 * resume re-enters resolveTrack with this frame.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class RetryContinuation2(
    private val owner: VideoRepositoryImpl,
    prev: ContinuationImpl?,
) : ContinuationImpl(prev) {
    var state0: TrackQuery? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(value: Result<Any?>): Any? {
        // Raw result, so a failure still reaches the owner's state machine.
        this.result = value.value
        // The top bit marks the frame as resumed before re-entry.
        this.label = this.label or Int.MIN_VALUE
        return owner.resolveTrack(null, this)
    }
}
