package unnamed

import kotlin.jvm.internal.Ref

// Waits up to [timeout] for the gesture to turn into a drag. If none starts, the first pointer
// change decides between a release and a cancellation.
internal suspend fun Host.dragDetectLambda(timeout: Long, downTime: Ref.LongRef): Any? {
    val msg = ChatRenderer.awaitWithTimeout(this, timeout, DispatchLambda2(17, downTime))
    msg as Ticket?
    // The ref holds a packed float pair; 0x7fc000007fc00000 marks it as unspecified.
    return if (msg != null && (downTime.element and 0x7fffffff7fffffffL) != 9205357640488583168L) {
        DragResult.Drag
    } else {
        // Only the first change decides; other pointers are not inspected.
        val up = node.currentEvent.changes.first()
        if (TicketChecks.isReleased(up)) {
            // Consumed so the release counts as handled here.
            up.consume()
            DragResult.Up
        } else {
            DragResult.Cancel
        }
    }
}
