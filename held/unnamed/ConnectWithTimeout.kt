/*
 * Connects to a remote peer inside a coroutine started by invoke. It waits for the node to start
 * and returns null if the node has no endpoint. Otherwise it dials under a 12-second timeout, then
 * opens a PeerConnection, records it in the node's history and starts it.
 */
package unnamed

import computer.iroh.Connection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class ConnectWithTimeout(
    @JvmField val node: PeerClient,
    @JvmField val request: RemotePeer,
    @Suppress("UNUSED_PARAMETER") continuation: Continuation<*>?,
) : Function2<Any?, Any?, Any?> {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: Any?, continuation: Any?): Any? {
        val block: suspend () -> PeerConnection? = { connect() }
        return block.startCoroutineUninterceptedOrReturn(continuation as Continuation<PeerConnection?>)
    }

    private suspend fun connect(): PeerConnection? {
        suspendCoroutineUninterceptedOrReturn<Any?> { node.ensureStarted(it) }
        val endpoint = node.endpoint
        if (endpoint == null) {
            ck.v("Co. is not online")
            return null
        }
        val startTime = System.nanoTime()
        @Suppress("UNCHECKED_CAST")
        val connection = withTimeout(
            12000L,
            ConnectToPeer(endpoint, request, null) as suspend CoroutineScope.() -> Connection
        )
        System.nanoTime()
        val session = PeerConnection(node, connection, request, true)
        // open must finish before the history entry and start, so a failing open records nothing.
        suspendCoroutineUninterceptedOrReturn<Any?> { session.open(it) }
        node.history.recordConnected(System.currentTimeMillis(), request.id)
        session.start()
        return session
    }
}
