/*
 * Calls the owner's dispatcher once, passing delayMs as the first argument when forward is true
 * and as the second otherwise, with zero in the other slot.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class TimedDelayLambda(
    private val forward: Boolean,
    private val owner: DelayOwner,
    private val delayMs: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val dispatcher = owner.dispatcher
        if (!forward) {
            dispatcher.dispatchPostFling(0L, delayMs)
        } else {
            dispatcher.dispatchPostFling(delayMs, 0L)
        }
    }
}
