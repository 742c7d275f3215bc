/*
 * Starts the payload job undispatched, so it runs on the calling thread until its first
 * suspension. It then waits on the receiver for a ticket and an end result, passing each effect to
 * Scheduler.launchAfter along with that job. A null end result schedules an error effect;
 * otherwise a collector action is scheduled and the callback gets the value wrapped in DelayValue.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch

class LaunchLambda(
    val scope: CoroutineScope,
    val context: Dispatcher2,
    val callback: Callback,
    val payload: Action2,
    ) {

    suspend operator fun invoke(receiver: Host) {
        val start = CoroutineStart.UNDISPATCHED
        val job = scope.launch(
            start = start,
            block = WithContextBlock(7, payload, null),
        )
        val ticket = Scheduler.awaitFirst(receiver, false)
        ticket.consume()
        // The progress effect is scheduled only when context is not the shared EMPTY instance,
        // compared by identity.
        if (context !== Scheduler.EMPTY) {
            Scheduler.launchAfter(
                scope,
                job,
                ProgressEffect(context, payload, ticket, null, 14),
            )
        }
        val result = Scheduler.awaitEnd(receiver, Dispatch.Main)
        if (result == null) {
            Scheduler.launchAfter(
                scope,
                job,
                ErrorEffect(payload, null, 0),
            )
        } else {
            result.consume()
            Scheduler.launchAfter(
                scope,
                job,
                CollectorActionLambda(2, payload, null),
            )
            val value = result.value
            val delay = DelayValue(value)
            callback.invoke(delay)
        }
    }
}
