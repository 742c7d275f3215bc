/*
 * Connects global snapshot apply notifications to a single channel subscription, and tracks a
 * current snapshot with two rotating ChangeSet buffers. Init adds an observer to
 * GlobalSnapshots.applyObservers under that lock and keeps a FlowHandle that reset disposes.
 * swapSnapshots promotes pendingSnapshot under the manager's lock and moves tail into head.
 * Closing the channel clears the subscription and pending state before a final swap.
 */
package unnamed

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel

class SnapshotFlowManager : FlowManager(2) {
    val cancelAction = PlayerHolder2(29, this)

    var snapshot: Any? = null
    var pendingSnapshot: Any? = null

    var tail: ChangeSet? = null
    var head: ChangeSet? = null

    var subscription: SendChannel<Any?>? = null
    val flowHandle: FlowHandle

    init {
        // Registers the apply observer with the global snapshot state.
        val observer = BranchingFunction2(10, this)
        GlobalSnapshots.advance(GlobalSnapshots.defaultCallback)
        synchronized(GlobalSnapshots.lock) {
            GlobalSnapshots.applyObservers = GlobalSnapshots.applyObservers + observer
        }
        flowHandle = FlowHandle(6, observer)
    }

    override fun onChannelClosed(channel: Channel<Any?>) {
        subscription = null
        pendingSnapshot = null
        tail = null
        // The swap runs after clearing, so snapshot becomes null and, because tail is now null,
        // head is cleared as well.
        swapSnapshots()
    }

    override fun clearPending(channel: SendChannel<Any?>) {
        pendingSnapshot = null
        tail = null
    }

    override fun swapSnapshots() {
        synchronized(lock) {
            snapshot = pendingSnapshot
            if (tail == null) {
                head = null
            } else {
                // Reuse the previous head set as the next pending set.
                val recycled = head ?: ChangeSet()
                // With head A and tail B, this gives head B and tail A; when head was null, a
                // fresh ChangeSet becomes the tail.
                head = tail
                tail = recycled
            }
        }
    }

    override fun reset() {
        flowHandle.dispose()
        pendingSnapshot = null
        tail = null
        synchronized(lock) {
            subscription = null
            snapshot = null
            head = null
        }
    }

    override fun subscribe(
        f: SendChannel<Any?>
    ): (Any?) -> Any? {
        // Subscribing again with the same channel passes silently; only a different channel
        // reaches RuntimeChecks.fail.
        subscription?.also { previous ->
            if (previous != f) {
                RuntimeChecks.fail(
                    "Requested a SingleSubscriptionSnapshotFlowManager to manage " +
                        "multiple subscriptions"
                )
            }
        }
        subscription = f
        return cancelAction
    }
}
