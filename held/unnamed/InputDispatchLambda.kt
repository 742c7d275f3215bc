/*
 * Handles suspend-time input for three cases: a loop that dispatches an event loop's active event
 * once per frame after each channel message, a pointer handler run on its node, and delivery of a
 * non-empty selection to its handler.
 */
package unnamed

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.withContext

class InputDispatchLambdaImpl {
    suspend fun handle(eventLoop: EventLoopBase) {
        // The first receive holds off the loop until a message arrives.
        eventLoop.eventChannel?.receive()
        while (true) {
            // activeEvent is checked before the frame wait and read again after it, so an event
            // cleared during the wait is not dispatched.
            if (eventLoop.activeEvent != null) {
                FrameClocks.of(coroutineContext).awaitFrame(FrameCallback(3, FrameAction(14)))
                eventLoop.activeEvent?.dispatch()
            }
            eventLoop.eventChannel?.receive()
        }
    }

    suspend fun handlePointer(node: PointerHandlerNode) {
        // The node's handler is the receiver while the node is invoked.
        with(node.handler) { node.invoke() }
    }

    suspend fun handleSelection(host: SelectionHost, @Suppress("UNUSED_PARAMETER") offset: DelayValue) {
        host.awaitReady()
        val selection = host.currentSelection()
        if (selection != null) {
            val (text, range) = selection
            val handler = host.handler
            if (handler != null) {
                val impl = handler as DefaultSelectionHandler
                // Nothing is delivered for an empty text or a collapsed range.
                if (!(text.isEmpty() || range.isCollapsed)) {
                    // Delivery runs in the handler's own coroutine context, not the caller's.
                    withContext(impl.context) { impl.deliver(range, text) }
                }
            }
        }
    }
}
