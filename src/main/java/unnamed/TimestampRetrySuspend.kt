package unnamed

import androidx.compose.foundation.gestures.awaitFirstDown as awaitTicket
import androidx.compose.ui.input.pointer.AwaitPointerEventScope as Host
import androidx.compose.ui.input.pointer.PointerInputChange as Ticket

// Waits for a ticket at least 40 ms later than the given one.
suspend fun Host.retryUntilDeadline(ticket: Ticket): Ticket {
  viewConfiguration

  val retryUntilMillis = ticket.uptimeMillis + 40L

  var next: Ticket
  do {
    next = awaitTicket()
  } while (next.uptimeMillis < retryUntilMillis)

  return next
}
