package unnamed

// Waits for a ticket at least 40 ms later than the given one.
suspend fun Host.retryUntilDeadline(ticket: Ticket): Ticket {
  configuration()

  val retryUntilMillis = ticket.timeMillis + 40L

  var next: Ticket
  do {
    next = awaitTicket()
  } while (next.timeMillis < retryUntilMillis)

  return next
}
