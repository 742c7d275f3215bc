/*
 * Waits for the timing setting read from the owner, then runs the owner's timeout callback and
 * optional feedback, marks it timed out, and cancels and clears its timeout job and pending event.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class DelayedCleanupLambda(
    private val owner: GestureController,
) {
    var waiting: Boolean = false

    /**
     * Runs a new instance bound to the same owner.
     */
    suspend operator fun invoke(scope: CoroutineScope) = DelayedCleanupLambda(owner).invokeSuspend()

    suspend fun invokeSuspend() {
        val delayMillis = (BorderModifiers.readLocal(owner, SettingsKeys.timing) as Duration2).millis()
        delay(delayMillis)

        owner.onTimeout?.invoke()

        if (owner.feedbackEnabled) {
            (BorderModifiers.readLocal(owner, SettingsKeys.feedback) as FeedbackPerformer).perform(0)
        }

        owner.timedOut = true
        owner.timeoutJob?.cancel()
        owner.timeoutJob = null
        owner.pendingEvent = null
    }
}
