/*
 * Modifier node that feeds pointer events to suspended handler coroutines. Each
 * runPointerInputScope call registers a Host in pendingEvents under eventLock; onPointerEvent
 * records the event, launches the single pointer job if none exists, and calls dispatchChanges,
 * which copies the registered hosts into activeHandlers and resumes those whose awaitPass matches
 * the current pass. pendingChanges keeps the last event while any pointer is unreleased, so
 * processPendingChanges can replay a synthetic copy through all three passes. Cancelling,
 * resetting or detaching cancels the job and nulls it so the next event launches a fresh one.
 */
package unnamed

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import kotlin.coroutines.createCoroutine
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class PointerInputNode2(key1: Any?, key2: Any?, var pointerInputHandler: PointerInputEventHandler) : ModifierNode(), PointerEventHandlerNode, LayoutNodeRef, KeyEventHandler {
    var key1: Any? = key1
    var key2: Any? = key2
    /**
     * Null until the first event launches the job; cancelPointerJob resets it to null so the next
     * event relaunches it.
     */
    var pointerJob: Job? = null
    var currentChanges: MotionEventClassifier = PointerEventDefaults.empty
    var pendingChanges: MotionEventClassifier? = null
    var lastEventTime: Long = 0
    /**
     * Hosts registered by runPointerInputScope; guarded by eventLock, which is this same list
     * object.
     */
    val pendingEvents = ObjectArrayList(arrayOfNulls<Host>(16) as Array<Any?>)
    val eventLock: Any = pendingEvents
    /**
     * Scratch list filled from pendingEvents at the start of each dispatch and emptied in its
     * finally block, so handlers are resumed without holding eventLock.
     */
    val activeHandlers = ObjectArrayList(arrayOfNulls<Host>(16) as Array<Any?>)
    override val density: Float
        get() = requireLayoutNode(this).nodeDensity.density
    override val fontScale: Float
        get() = requireLayoutNode(this).nodeDensity.fontScale

    override fun onPointerEvent(
        motionEventClassifier: MotionEventClassifier,
        dispatch: Dispatch,
        timestamp: Long,
    ) {
        lastEventTime = timestamp

        // currentChanges changes only on the Initial pass of an event.
        if (dispatch == Dispatch.Initial) {
            currentChanges = motionEventClassifier
        }

        if (pointerJob == null) {
            // UNDISPATCHED runs the block on this thread up to its first suspension, so whatever
            // it does before suspending happens before the dispatchChanges call below.
            pointerJob = nodeCoroutineScope().launch(
                start = CoroutineStart.UNDISPATCHED,
                block = InputDispatchLambda(1, this),
            )
        }

        dispatchChanges(motionEventClassifier, dispatch)

        // Kept only while some pointer is not yet released
        pendingChanges = run {
            var result: MotionEventClassifier? = null
            val pointers = motionEventClassifier.pointers
            // Example: with two pointers where only the second is unreleased, the loop stops at
            // index 1 and keeps this event; if all are released, pendingChanges becomes null.
            for (index in pointers.indices) {
                if (!isReleased(pointers[index])) {
                    result = motionEventClassifier
                    break
                }
            }
            result
        }
    }

    /**
     * Suspends the caller, handing its continuation to a new Host. The block starts as a coroutine
     * with the Host as both receiver and completion while eventLock is held, so its first steps
     * run before any dispatch can copy that Host; a CancellationCallback for the Host is
     * registered for cancellation.
     */
    suspend fun runPointerInputScope(block: suspend Host.() -> Any?): Any? =
        suspendCancellableCoroutine { continuation ->
            val event = Host(this, continuation)
            synchronized(eventLock) {
                pendingEvents.add(event)
                // With the Host as completion, the block's result or failure is delivered to the
                // Host; resume(Unit) starts it at once on this thread.
                block.createCoroutine(event, event).resume(Unit)
            }
            continuation.invokeOnCancellation(CancellationCallback(3, event))
        }

    override fun onCancel() = cancelPointerJob()

    override fun onReset() = cancelPointerJob()

    override fun onDetach() = cancelPointerJob()

    /**
     * Clears each matching Host's pendingContinuation before resuming it, so a handler is resumed
     * at most once per wait and a new wait set during the resume is not erased.
     */
    fun dispatchChanges(motionEventClassifier: MotionEventClassifier, dispatch: Dispatch) {
        synchronized(eventLock) {
            // Appends a snapshot of every registered host under the lock; the loops below then
            // read activeHandlers without holding eventLock.
            activeHandlers.insertAllFrom(activeHandlers.size, pendingEvents)
        }

        try {
            val handlers = activeHandlers
            // The Main pass visits handlers in reverse order
            if (dispatch == Dispatch.Main) {
                var i = handlers.size - 1
                val elements = handlers.elements
                if (i < elements.size) {
                    while (i >= 0) {
                        val host = elements[i] as Host
                        if (dispatch == host.awaitPass) {
                            host.pendingContinuation
                                ?.let {
                                    host.pendingContinuation = null
                                    it.resume(motionEventClassifier)
                                }
                        }
                        i--
                    }
                }
            } else {
                var i = 0
                val elements = handlers.elements
                val size = handlers.size
                // Initial and Final go front to back: with hosts A, B, C, Main resumes C, B, A and
                // the other passes resume A, B, C.
                while (i < size) {
                    val host = elements[i] as Host
                    if (dispatch == host.awaitPass) {
                        host.pendingContinuation
                            ?.let {
                                host.pendingContinuation = null
                                it.resume(motionEventClassifier)
                            }
                    }
                    i++
                }
            }
        } finally {
            // Runs even if a handler throws, so no Host stays referenced here and the next
            // dispatch does not see this one's entries twice.
            activeHandlers.clear()
        }
    }

    fun cancelPointerJob() {
        if (pointerJob != null) {
            // The job is cancelled with a cause carrying the reset message, then dropped so
            // onPointerEvent launches a new one.
            pointerJob!!.cancel(
                NamedByteValue("Pointer input was reset", 1),
            )
            pointerJob = null
        }
    }

    /**
     * Replays the kept event only if at least one of its pointers is pressed; otherwise it returns
     * and leaves pendingChanges as it is.
     */
    override fun processPendingChanges() {
        if (pendingChanges == null) return
        val changes = pendingChanges!!.pointers
        var isFirstDown = false
        val iterator = changes.size
        for (changeIndex in 0 until iterator) {
            if (changes[changeIndex].pressed) {
                isFirstDown = true
                break
            }
        }
        if (!isFirstDown) return

        val modifiedChanges = ArrayList<Ticket>(changes.size)

        for (index in changes.indices) {
            val change = changes[index]
            // Each Ticket repeats the change's uptime, position and pressed flag in two argument
            // slots each, and keeps its id, pressure and type.
            modifiedChanges.add(
                Ticket(
                    change.id,
                    change.uptime,
                    change.position,
                    false,
                    change.pressure,
                    change.uptime,
                    change.position,
                    change.pressed,
                    change.pressed,
                    change.type,
                    0L,
                    1.0f,
                    0L,
                ),
            )
        }

        val event = MotionEventClassifier(modifiedChanges, null)

        currentChanges = event
        // The synthetic event becomes currentChanges, then goes through Initial, Main and Final in
        // that order.
        dispatchChanges(event, Dispatch.Initial)
        dispatchChanges(event, Dispatch.Main)
        dispatchChanges(event, Dispatch.Final)

        // Cleared only after all three passes, so a kept event is replayed at most once.
        pendingChanges = null
    }
}
