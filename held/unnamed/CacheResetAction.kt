/*
 * Runs an endless coroutine loop: it parks until the owner reports pending work and, when there is
 * frame work, awaits a frame with a callback built over eight working collections kept for the
 * whole loop. After each frame it takes the owner's moved items under the owner's lock and clears
 * the owner's change indexes and states. It then replays each moved item that still had a state
 * through its dispatcher, outside the lock. The companion helpers empty those collections and the
 * owner's queue under the same lock.
 */
package unnamed

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class CacheResetAction(private val owner: CacheHolder) {

    /**
     * Returns only by throwing or by cancellation. The collections below are created once and
     * handed to every frame's callback, so their contents carry over between frames unless
     * cleared.
     */
    suspend fun run(frameClock: FrameClock) {
        val pendingItems = ArrayList<Any>()
        val pendingKeys = ArrayList<Any>()
        val pendingSets = ArrayList<Any>()
        val firstSet = SetHolder()
        val secondSet = SetHolder()
        val thirdSet = SetHolder()
        val thirdSetView = SetHolderView(thirdSet)
        val fourthSet = SetHolder()
        while (true) {
            synchronized(owner.lock) {}
            if (!owner.hasPendingWork()) {
                // Park until the owner hands over new work.
                suspendCancellableCoroutine<Unit> { continuation ->
                    val ready = synchronized(owner.lock) {
                        // Checked again under the lock because work may arrive after the unlocked
                        // check above; the continuation is stored only when nothing is pending, so
                        // a handover made in between is not missed.
                        if (owner.hasPendingWork()) {
                            continuation
                        } else {
                            owner.workContinuation = continuation
                            null
                        }
                    }
                    // Resumes outside the lock when work was already there; otherwise the
                    // coroutine stays parked until the stored continuation is resumed or
                    // cancelled.
                    ready?.resume(Unit)
                }
            }
            // Pending work without frame work returns the loop to the wait step without awaiting a
            // frame.
            if (!owner.hasFrameWork()) continue

            frameClock.awaitFrame(
                FrameCallback(
                    owner,
                    thirdSet,
                    fourthSet,
                    pendingItems,
                    pendingKeys,
                    firstSet,
                    pendingSets,
                    secondSet,
                    thirdSetView,
                )
            )

            // Snapshot and clearing share one locked block, so moved items and their states are
            // taken together and the replay below runs without the lock.
            val moved = synchronized(owner.lock) {
                if (owner.movedItems.isNotEmpty()) {
                    val snapshot = snapshotOf(owner.movedItems)
                    owner.movedItems.clear()
                    owner.changeIndex.primary.clear()
                    owner.changeIndex.secondary.clear()
                    owner.trackedStates.clear()
                    val pairs = MutablePairList(snapshot.size)
                    for (index in 0 until snapshot.size) {
                        val item = snapshot.content[index] as QueuedItem
                        // Removing each state pairs the item with its state, or with null when it
                        // had none; the clear below then drops states of items that did not move.
                        // For moved [a, b] with only a in itemStates, the pairs are (a, stateA)
                        // and (b, null).
                        pairs.add(item to owner.itemStates.remove(item))
                    }
                    owner.itemStates.clear()
                    pairs
                } else {
                    emptyPairList
                }
            }

            for (index in 0 until moved.size) {
                val pair = moved.content[index] as Pair<*, *>
                val item = pair.component1() as QueuedItem
                val state = pair.component2() as ItemState?
                if (state != null) {
                    val cacheItem = item.target() as CacheItem
                    val dispatcher = cacheItem.dispatcher
                    val observers = cacheItem.observers
                    val context = cacheItem.parent.currentContext()
                    try {
                        dispatcher.prepare(observers, context)
                        val writer = state.table().openWriter()
                        // If visiting or finishing throws, the writer is closed with false and the
                        // error rethrown; it is closed with true, and the dispatcher run, only
                        // after finish succeeds.
                        try {
                            writer.visitGroup(writer.currentGroup, DispatchChange(dispatcher))
                            writer.finish()
                        } catch (e: Throwable) {
                            writer.close(false)
                            throw e
                        }
                        writer.close(true)
                        dispatcher.dispatch()
                    } finally {
                        dispatcher.reset()
                    }
                }
            }
            // Runs after every frame, including frames with no moved items.
            owner.frameState.counter.set(0)
            owner.frameState.listeners.notify(ResetEvent())
        }
    }

    companion object {
        /**
         * Under the owner's lock, entries of pendingSets, first and fourth are discarded and
         * recorded with the owner, entries of second are completed, and the other collections are
         * only cleared.
         */
        fun clearCollections(
            owner: CacheHolder,
            pendingItems: MutableList<Any>,
            pendingKeys: MutableList<Any>,
            pendingSets: MutableList<Any>,
            first: SetHolder,
            second: SetHolder,
            third: SetHolder,
            fourth: SetHolder,
        ) {
            synchronized(owner.lock) {
                pendingItems.clear()
                pendingKeys.clear()
                for (entry in pendingSets) {
                    val item = entry as CacheItem
                    item.discardChanges()
                    owner.recordDiscarded(item)
                }
                pendingSets.clear()
                forEachElement(first) { entry ->
                    val item = entry as CacheItem
                    item.discardChanges()
                    owner.recordDiscarded(item)
                }
                first.clear()
                forEachElement(second) { entry ->
                    (entry as CacheItem).completeChanges()
                }
                second.clear()
                third.clear()
                forEachElement(fourth) { entry ->
                    val item = entry as CacheItem
                    item.discardChanges()
                    owner.recordDiscarded(item)
                }
                fourth.clear()
            }
        }

        /**
         * Old contents of list are dropped first. The owner's queue is then copied in order and
         * emptied within one lock, so each item is either copied or left queued, never both.
         */
        fun drainQueue(list: MutableList<Any>, owner: CacheHolder) {
            list.clear()
            synchronized(owner.lock) {
                val pending = owner.queuedItems
                for (index in 0 until pending.size) {
                    list.add(pending[index])
                }
                owner.queuedItems.clear()
            }
        }

        // Walks the occupied slots of the set; each metadata byte below 0x80 marks a filled slot.
        private inline fun forEachElement(set: SetHolder, action: (Any?) -> Unit) {
            val elements = set.elements
            val metadata = set.metadata
            val lastIndex = metadata.size - 2
            if (lastIndex >= 0) {
                var group = 0
                while (true) {
                    var slots = metadata[group]
                    // Skip groups whose slots are all empty or deleted.
                    if (((slots.inv() shl 7) and slots and -0x7F7F7F7F7F7F7F80L) != -0x7F7F7F7F7F7F7F80L) {
                        // count is 8 for each group before the last and 7 for the last. With
                        // lastIndex 1, group 0 gives -1, inverted 0, shifted 0, so 8; group 1
                        // gives 0, inverted -1, shifted 1, so 7.
                        val count = 8 - ((group - lastIndex).inv() ushr 31)
                        for (slot in 0 until count) {
                            if ((slots and 0xFFL) < 0x80L) {
                                action(elements[(group shl 3) + slot])
                            }
                            slots = slots shr 8
                        }
                        if (count != 8) break
                    }
                    if (group == lastIndex) break
                    group++
                }
            }
        }
    }
}
