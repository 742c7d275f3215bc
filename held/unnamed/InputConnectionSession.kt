/*
 * Connects a text editor's state to the platform input method for one node. launchCollector starts
 * a collector coroutine in the node's scope; stop calls it with no starter, and d calls it with a
 * SessionStarter built from its arguments. updateEditorInfo stores layout data under the
 * editor-state lock. onStateChanged passes the new value to every live connection and decides
 * whether the input method needs a selection update, a restart or fresh extracted text. These
 * update methods act through the PlatformState in state and do nothing while it is null.
 */
package unnamed

import android.graphics.Rect
import android.view.View
import android.view.inputmethod.ExtractedText
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

class InputConnectionSession : BaseSession() {
    @JvmField
    var job: Job? = null

    @JvmField
    var state: PlatformState? = null

    @JvmField
    var flow: MutableSharedFlow<Unit>? = null

    fun launchCollector(starter: SessionStarter?) {
        // Without a view nothing is launched and the job is left as it was; a detached node only
        // clears the job reference.
        val node = view ?: return
        val collector = CollectorLambda(starter, this, node, null, 0)

        if (node.attached) {
            // UNDISPATCHED runs the block on the calling thread until its first suspension, so
            // collection begins before launch returns.
            job = node.nodeScope().launch(
                start = CoroutineStart.UNDISPATCHED,
                block = ScopedWorkLambda(node, collector, null, 7)
            )
        } else {
            job = null
        }
    }

    override fun stop() {
        launchCollector(null)
    }

    override fun d(value: SelectedItem, options: id2, onEdit: TaskLambda3, onAction: StateListener) {
        launchCollector(SessionStarter(value, this, options, onEdit, onAction, 1))
    }

    override fun updateEditorInfo(
        value: SelectedItem,
        offsetMap: OffsetMap,
        layout: LayoutSnapshot,
        handle: LayoutHandle,
        innerRect: CachedValue,
        outerRect: CachedValue
    ) {
        val platformState = state
        if (platformState != null) {
            val sync = platformState.editorState
            synchronized(sync.lock) {
                sync.current = value
                sync.mapping = offsetMap
                sync.layout = layout
                sync.innerRect = innerRect
                sync.outerRect = outerRect
                // Without either flag the values are stored but not published here.
                if (sync.monitoring || sync.immediate) {
                    sync.publish()
                }
            }
            return
        }
    }

    override fun onStateChanged(oldValue: SelectedItem?, newValue: SelectedItem) {
        val c: PlatformState = state ?: return
        // This is computed before current is overwritten: it is true when both the selection and
        // the pending range match the previously stored value.
        val z: Boolean = RangeValue.sameRange(c.current.selectedRange, newValue.selectedRange) &&
                c.current.pendingRange == newValue.pendingRange
        c.current = newValue
        for (weakReference in c.connections) {
            val handle = weakReference.get()
            if (handle != null) {
                handle.current = newValue
            }
        }
        val sync = c.editorState
        synchronized(sync.lock) {
            // Layout data stored for the previous value is dropped, so it has to be supplied again
            // through updateEditorInfo.
            sync.current = null
            sync.mapping = null
            sync.layout = null
            sync.innerRect = null
            sync.outerRect = null
        }
        if (oldValue == newValue) {
            // Even when oldValue equals newValue, the stored state may have held other ranges;
            // then only the selection is reported. For example, a move from 2..2 to 5..5 with no
            // pending range sends updateSelection(view, 5, 5, -1, -1).
            if (!z) {
                val holder = c.imeHolder
                val f = RangeValue.startOf(newValue.selectedRange)
                val e = RangeValue.endOf(newValue.selectedRange)
                val range: RangeValue? = c.current.pendingRange
                val f2: Int = if (range != null) RangeValue.startOf(range.packed) else -1
                val range2: RangeValue? = c.current.pendingRange
                holder.manager().updateSelection(
                    holder.target as View, f, e, f2,
                    if (range2 != null) RangeValue.endOf(range2.packed) else -1
                )
                return
            }
            return
        } else if (oldValue != null && (oldValue.content.string != newValue.content.string ||
                    (RangeValue.sameRange(oldValue.selectedRange, newValue.selectedRange) &&
                            oldValue.pendingRange != newValue.pendingRange))
        ) {
            // Changed text, or an unchanged selection with a changed pending range, needs a full
            // input restart instead of a selection update.
            val holder2 = c.imeHolder
            holder2.manager().restartInput(holder2.target as View)
            return
        } else {
            // This branch is also reached when oldValue is null. Each live, active connection gets
            // the value, extracted text is sent only while it monitors, and then the selection is
            // sent with -1 for a missing pending range.
            for (weakReference2 in c.connections) {
                val handle2 = weakReference2.get()
                if (handle2 != null) {
                    val current: SelectedItem = c.current
                    val holder3 = c.imeHolder
                    if (handle2.active) {
                        handle2.current = current
                        if (handle2.monitoring) {
                            val token = handle2.monitorToken
                            val text: ExtractedText = ExtractedTextBuilder.build(current)
                            holder3.manager().updateExtractedText(holder3.target as View, token, text)
                        }
                        val range3: RangeValue? = current.pendingRange
                        val b2 = current.selectedRange
                        val f3: Int = if (range3 != null) RangeValue.startOf(range3.packed) else -1
                        val range4: RangeValue? = current.pendingRange
                        val e2: Int = if (range4 != null) RangeValue.endOf(range4.packed) else -1
                        val f4 = RangeValue.startOf(b2)
                        val e3 = RangeValue.endOf(b2)
                        val g3 = c.imeHolder
                        g3.manager().updateSelection(g3.target as View, f4, e3, f3, e2)
                    }
                }
            }
            return
        }
    }

    override fun onCursorRectChanged(bounds: CachedValue) {
        val c: PlatformState = state ?: return
        // Bounds are rounded to whole pixels, so a minX of 10.6 becomes 11.
        c.focusRect = Rect(
            bounds.minX.roundToInt(),
            bounds.minY.roundToInt(),
            bounds.maxX.roundToInt(),
            bounds.maxY.roundToInt()
        )
        // The host view asks for the rectangle on screen itself only while no connection is held,
        // and it is given a copy of the stored rect.
        if (c.connections.isEmpty()) {
            val rect = c.focusRect
            if (rect != null) {
                c.hostView.requestRectangleOnScreen(Rect(rect))
            }
        }
    }

    override fun release() {
        job?.cancel()
        job = null
        val flow = getFlow()
        flow?.resetReplayCache()
    }

    fun getFlow(): MutableSharedFlow<Unit>? {
        val current = this.flow
        if (current != null) {
            return current
        }
        if (!InputFeatures.flowEnabled) {
            return null
        }
        // Replay 1 keeps the last signal for new collectors, and DROP_LATEST means emitting never
        // suspends.
        val created = MutableSharedFlow<Unit>(1, 0, BufferOverflow.DROP_LATEST)
        this.flow = created
        return created
    }
}
