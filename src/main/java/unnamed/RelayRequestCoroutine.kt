/*
 * Checks whether requested media can be delivered from the peer side, through the cache, a shared
 * fetch over the link or a relay send. It then reports completion with a MediaDone packet to a
 * connected friend, or otherwise by relay unless the label is inbox.
 */
package unnamed

suspend fun LinkSessionManager.relayRequest(req: MediaRef, session: ActionCallbacks, ticket: Long, label: String) {
  val sessionId = session.id
  val canFromPeer =
    if (mediaCache.isAlreadyCached(req)) {
      if (req.via != null) {
        mediaCache.sendMedia(session, req, 45_000L)
      }
      true
    } else {
      val conn = activeLink
      when {
        // A direct fetch happens only when the request has no via and the active link's local id
        // matches this session.
        req.via == null && conn != null && conn.localAddr.id == sessionId -> {
          mediaCache.isAlreadyCached(req) || mediaCache.runSharedTask("link ${req.id}") {
            mediaCache.fetchOverLink(conn, req, 45_000L)
          } == true
        }
        // only the low 16 bits of the ticket are passed on
        req.via == "relay" ->
          mediaCache.sendMedia(session, req, ticket.toInt().toChar().code.toLong()) == true
        else -> false
      }
    }
  if (!canFromPeer) {
    DebugLog.log('I', "a ${req.kind} from ${session.name} did not arrive ($label); it can come by the relay", null)
    return
  }
  val connected = sessionState.value as? ConnectedState
  if (connected?.friend?.id == sessionId && sendPacket(MediaDone(req.id.take(64)))) return
  if (label != "inbox") sender.sendMediaDoneByRelay(session, req.id.take(64))
}
