/*
 * Routes one two-argument function call to one of several unrelated behaviours, chosen by the kind
 * byte. Kinds 0 through 12 each have their own branch, and any other kind falls through to the
 * vertical-alignment branch. Each branch reads target and both arguments as the types that branch
 * needs. The branches cover composable rendering, launching a controller coroutine and chaining
 * modifiers. They also cover registering observers, validating saved lists, recording snapshot
 * changes, waking listeners and packing alignment offsets. Kinds 8 and 10 touch shared state only
 * while holding the target's lock, and they resume or signal waiters only after that lock is
 * released.
 */
package unnamed

import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.flow.internal.SafeCollector_commonKt
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

/**
 * target holds state whose expected type depends on kind; a mismatched pair fails with
 * ClassCastException inside invoke.
 */
class BranchingFunction2 (
    @JvmField val kind: Byte,
    @JvmField val target: Any?,
) : (Any?, Any?) -> Any? {

    /**
     * The flags argument is dropped; only kind and target are kept.
     */
    constructor(kind: Byte, flags: Int, target: Any?) : this(kind, target)

    override fun invoke(p1: Any?, p2: Any?): Any? = when (kind.toInt()) {
        0 -> {
            val callback = target as Callback6
            val composer = p1 as Composer2
            val changed = p2 as Int
            // The first argument is changed with only bit 0 kept; the second is true unless the
            // low two bits equal 2, so changed = 6 (binary 110) gives false and changed = 3 gives
            // true.
            if (composer.shouldExecute(changed and 1, (changed and 3) != 2)) {
                callback.render(0, composer)
            } else {
                composer.skipToGroupEnd()
            }
            Unit
        }
        1 -> {
            val controller = target as PlaybackController
            val first = p1 as Float
            val second = p2 as Float
            @Suppress("UNCHECKED_CAST")
            controller.coroutineScope().launch(
                block = ControllerLaunchBlock(controller, first, second, null) as suspend CoroutineScope.() -> Unit,
            )
            // Returns true as soon as the coroutine is scheduled; launch does not wait for the
            // block to run.
            true
        }
        2 -> {
            val renderer = target as Renderer
            val composer = p1 as Composer2
            p2 as Int
            renderer.render(Preconditions2.updateChangedFlags(1), composer)
            Unit
        }
        3 -> {
            val composer = target as Composer2
            val modifier = p1 as ContentPadding
            val other: ContentPadding = p2 as ContentPaddingElement
            @Suppress("UNCHECKED_CAST")
            modifier.then(
                if (other is FunctionHolder) {
                    // When the element holds a factory, the factory is called with the empty
                    // modifier, composer and 0, and its result is materialized against composer
                    // before chaining; otherwise the element is chained unchanged.
                    ComposerHelpers.materialize(
                        composer,
                        (other.factory as (Any?, Any?, Any?) -> Any?)
                            .invoke(Modifier3.EMPTY, composer, 0) as ContentPadding,
                    )
                } else {
                    other
                },
            )
        }
        4 -> {
            val guard = target as ResourceGuard
            p1 as Int
            // These checks are independent ifs, so a p2 that matches several roles is handled once
            // for each of them.
            if (p2 is Observer) {
                var observers = guard.observers
                // The observer set is created on first use and stored back on the guard, so later
                // calls add to the same set.
                if (observers == null) {
                    @Suppress("UNUSED_VARIABLE")
                    val empty = EmptyItems.EMPTY
                    observers = MutableItemSet()
                    guard.observers = observers
                }
                observers.plusAssign(p2)
                guard.tracker.track(p2)
            }
            if (p2 is ObserverRegistration) {
                guard.register(p2)
            }
            if (p2 is RecomposeScope) {
                p2.notifyObserved()
            }
            Unit
        }
        5 -> {
            val state = target as SourceState
            val composer = p1 as Composer2
            p2 as Int
            state.render(Preconditions2.updateChangedFlags(1), composer)
            Unit
        }
        6 -> {
            @Suppress("UNCHECKED_CAST")
            val save = target as (Any?, Any?) -> Any?
            val context = p1 as SaveContext
            // Each non-null item must pass the context's checker when one is set; the first
            // failing index aborts, so a failing third item reports index 2.
            val list = save(context, p2) as List<*>
            for (i in 0 until list.size) {
                val item = list[i]
                if (item != null) {
                    val checker = context.checker
                    if (checker != null && !checker.canBeSaved(item)) {
                        throw IllegalArgumentException("item at index $i can't be saved: $item")
                    }
                }
            }
            // An empty list becomes null; otherwise the caller gets a new ArrayList copy.
            if (list.isNotEmpty()) ArrayList(list) else null
        }
        7 -> {
            val viewModel = target as PlayerViewModel
            val composer = p1 as Composer2
            p2 as Int
            Preconditions2.render(viewModel, composer, Preconditions2.updateChangedFlags(1))
            Unit
        }
        8 -> {
            val holder = target as CacheHolder
            @Suppress("UNCHECKED_CAST")
            val set = p1 as Set<Any?>
            p2 as SnapshotHandle
            var continuation: CancellableContinuation<Unit>? = null
            // changed is filled and the awaiter is taken only under stateLock, while the resume
            // happens after the lock is released.
            synchronized(holder.stateLock) {
                // Changes are recorded only when the state compares at or above Idle; below that,
                // the set is ignored and nothing is resumed.
                if ((holder.state.value as StateValue) >= StateValue.Idle) {
                    val changed = holder.changed
                    if (set is SetHolder) {
                        val items = set.items
                        val elements = items.elements
                        val metadata = items.metadata
                        // Metadata words 0 through size minus 2 are scanned; a metadata array of
                        // length 1 or less makes lastIndex negative and skips the scan.
                        val lastIndex = metadata.size - 2
                        if (lastIndex >= 0) {
                            var i = 0
                            while (true) {
                                var slot = metadata[i]
                                // Control bytes, eight per word: a group whose bytes all have the
                                // high bit set holds no element; a byte below 0x80 marks a full slot.
                                if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                    // Before the last word, i - lastIndex is negative, its inverse
                                    // is non-negative and the count is 8; at i == lastIndex,
                                    // (0).inv() is -1, ushr 31 gives 1, and the count is 7.
                                    val count = 8 - ((i - lastIndex).inv() ushr 31)
                                    for (j in 0 until count) {
                                        // A low byte below 128 marks an occupied slot; shifting
                                        // the word right by 8 brings the next slot's byte down.
                                        if ((slot and 0xFFL) < 128L) {
                                            val element = elements[(i shl 3) + j]
                                            // Elements that are not state objects are always
                                            // recorded; a state object is recorded only when
                                            // wasReadIn(1) holds.
                                            if (element !is StateObject || element.wasReadIn(1)) {
                                                changed.add(element)
                                            }
                                        }
                                        slot = slot shr 8
                                    }
                                    // count is below 8 only on the last word, so the scan ends
                                    // after it.
                                    if (count != 8) {
                                        break
                                    }
                                }
                                if (i == lastIndex) {
                                    break
                                }
                                i++
                            }
                        }
                    } else {
                        for (element in set) {
                            if (element is StateObject && !element.wasReadIn(1)) {
                                continue
                            }
                            changed.add(element)
                        }
                    }
                    continuation = holder.awaiterToResume()
                }
            }
            continuation?.resumeWith(Result.success(Unit))
            Unit
        }
        9 -> SafeCollector_commonKt.a(target as SafeCollector<*>, p1 as Int, p2 as CoroutineContext.Element)
        10 -> {
            val manager = target as SnapshotFlowManager
            @Suppress("UNCHECKED_CAST")
            val set = p1 as Set<Any?>
            p2 as SnapshotHandle
            // The channel is only captured under the lock; the send happens after the lock is
            // released.
            var channel: SendChannel<Unit>? = null
            synchronized(manager.lock) {
                val readSet = manager.readSet
                // Without a read set, readObject alone decides. With one, the first read-set
                // element found in the changed set triggers the send, and break@scan ends the scan
                // there.
                if (readSet == null) {
                    if (set.contains(manager.readObject)) {
                        channel = manager.channel
                    }
                } else {
                    val elements = readSet.elements
                    val metadata = readSet.metadata
                    val lastIndex = metadata.size - 2
                    if (lastIndex >= 0) {
                        var i = 0
                        scan@ while (true) {
                            var slot = metadata[i]
                            if (((slot.inv() shl 7) and slot and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
                                val count = 8 - ((i - lastIndex).inv() ushr 31)
                                for (j in 0 until count) {
                                    if ((slot and 0xFFL) < 128L && set.contains(elements[(i shl 3) + j])) {
                                        channel = manager.channel
                                        break@scan
                                    }
                                    slot = slot shr 8
                                }
                                if (count != 8) {
                                    break
                                }
                            }
                            if (i == lastIndex) {
                                break
                            }
                            i++
                        }
                    }
                }
            }
            // trySend does not suspend, so this callback never waits on the channel.
            channel?.trySend(Unit)
            Unit
        }
        11 -> {
            val listeners = target as ListenerList
            val set = p1 as Set<*>
            p2 as SnapshotHandle
            val pending = listeners.pending
            update@ while (true) {
                val previous = pending.get()
                // Pending grows from null to the set itself, then to a list of sets; with one set
                // pending, a second arrival gives listOf(first, second), and a third is appended
                // to that list.
                val next: Collection<*> = when (previous) {
                    null -> set
                    is Set<*> -> listOf(previous, set)
                    is List<*> -> previous + listOf(set)
                    else -> {
                        // Any other pending value is reported, and the branch returns null.
                        RuntimeErrors.reportError("Unexpected notification")
                        Failures.unreachable()
                        return null
                    }
                }
                // A failed compareAndSet retries while pending still holds previous; if another
                // thread replaced it, next is rebuilt from the new value.
                while (!pending.compareAndSet(previous, next)) {
                    if (pending.get() !== previous) {
                        continue@update
                    }
                }
                // The executor runs only when processPending reports true.
                if (listeners.processPending()) {
                    listeners.executor.invoke(ChangeEvent(5.toByte(), listeners))
                }
                return Unit
            }
        }
        12 -> {
            val shape = target as Shape2
            val request = p1 as DelayRequest
            val direction = p2 as LayoutDirection
            // The high 32 bits of packedValue are the span passed to align, so packedValue = 100
            // shl 32 passes 100; the result is placed back in the high half, and the low half is
            // zero.
            Packed(shape.align(0, (request.packedValue shr 32).toInt(), direction).toLong() shl 32)
        }
        else -> {
            val bias = target as VerticalBias
            val request = p1 as DelayRequest
            p2 as LayoutDirection
            // This branch uses the low 32 bits instead and masks the result to the low half,
            // leaving the high half zero.
            Packed(bias.align(0, (request.packedValue and 0xFFFFFFFFL).toInt()).toLong() and 0xFFFFFFFFL)
        }
    }
}
