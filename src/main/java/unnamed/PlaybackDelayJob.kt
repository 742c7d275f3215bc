/*
 * Waits, then sends the target message through the API only if the store does not already cover
 * its receipt; kind 0x01 waits 30 s, any other kind 10 s.
 */
package unnamed

import kotlinx.coroutines.delay

class PlaybackDelayJob(
    private val session: LinkSessionManager,
    private val request: ActionCallbacks,
    private val target: ChatMessage,
    private val kind: Byte,
) {
    suspend fun run() {
        delay(
            if (kind == 0x01.toByte())
                30000L
            else
                10000L
        )
        if (!session.store.isReceiptCovered(request.id, target.id))
        session.deliverViaApi(request, target)
    }
}
