/*
 * Turns hover enter and exit pointer events into a HoverInteraction.Enter and its matching Exit on
 * the interaction source, keeping at most one Enter outstanding in pending. Detaching and
 * pointer-input cancellation close an open Enter without suspending.
 */
package unnamed

import androidx.compose.foundation.interaction.HoverInteraction.Enter as e82
import androidx.compose.foundation.interaction.HoverInteraction.Exit as f82
import androidx.compose.foundation.interaction.MutableInteractionSource as ys3
import androidx.compose.ui.Modifier.Node as xp3
import androidx.compose.ui.input.pointer.PointerEvent as zp4
import androidx.compose.ui.input.pointer.PointerEventPass as aq4
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.node.PointerInputModifierNode as kq4
import androidx.compose.ui.unit.IntSize
import kotlinx.coroutines.launch

class PendingRequestHandler : xp3(), kq4 {
    /**
     * Non-null between an emitted Enter and its Exit.
     */
    var pending: e82? = null

    /**
     * Must be set before any event or detach, or the lateinit access throws.
     */
    lateinit var collector: ys3

    override fun onDetach() {
        cancelPending()
    }

    override fun onCancelPointerInput() {
        cancelPending()
    }

    override fun onPointerEvent(originalEvent: zp4, eventType: aq4, refinedEventTime: IntSize) {
        // Only the Main pass is handled, so each event acts once.
        if (eventType != aq4.Main) return
        // Event type 4 emits the pending interaction, 5 ends it.
        when (originalEvent.type) {
            PointerEventType.Enter -> coroutineScope.launch { sendPending() }
            PointerEventType.Exit -> coroutineScope.launch { cancelPendingSuspend() }
        }
    }

    suspend fun sendPending() {
        // The null check stops a second Enter while one is outstanding.
        if (pending == null) {
            val next = e82()
            collector.emit(next)
            pending = next
        }
    }

    suspend fun cancelPendingSuspend() {
        pending?.let { hover ->
            collector.emit(f82(hover))
            pending = null
        }
    }

    fun cancelPending() {
        pending?.let { hover ->
            collector.tryEmit(f82(hover))
            pending = null
        }
    }
}
