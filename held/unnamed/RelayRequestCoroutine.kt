package unnamed

suspend fun LinkSessionManager.relayRequest(req: MediaRef, session: ActionCallbacks, ticket: Long, label: String) {
  val sessionId = session.id
  val canFromPeer =
    if (mediaStore.isAlreadyCached(req)) {
      if (req.via != null) {
        // Cached media is sent to the session only when it names a via route.
        mediaStore.sendMedia(session, req, 45_000L)
      }
      true
    } else {
      val conn = activeLink
      when {
        req.via == null && conn != null && conn.peer().id == sessionId -> {
          // The cache is checked again before the fetch over the link.
          mediaStore.isAlreadyCached(req) || mediaStore.runSharedTask("link ${req.id}") {
            mediaStore.fetchOverLink(conn, req, 45_000L)
          }
        }
        // only the low 16 bits of the ticket are passed on
        req.via == "relay" ->
          mediaStore.sendMedia(session, req, ticket.toInt().toChar().code.toLong())
        else -> false
      }
    }
  if (!canFromPeer) {
    DebugLog.log('I', "a ${req.kind} from ${session.conversationKey} did not arrive ($label); it can come by the relay", null)
    return
  }
  val connected = _connection.value as? Connection.Connected
  // A direct packet is tried first when connected to this session's peer. Otherwise the relay is
  // used, except for "inbox".
  if (connected?.peer?.id == sessionId && sendPacket(MediaDone(req.id.take(64)))) return
  if (label != "inbox") chatSender.sendMediaDoneByRelay(session, req.id.take(64))
}
