/*
 * Suspend lambda that parses the node's id string into an EndpointId and builds an address from it
 * alone, with no relay or direct addresses. It then connects using FrameCodec.PROTOCOL_HEADER as
 * the protocol identifier and returns the connection.
 */
package unnamed

import computer.iroh.Endpoint
import computer.iroh.EndpointAddr
import computer.iroh.EndpointId

import kotlinx.coroutines.CoroutineScope

/**
 * Connects [endpoint] to the endpoint whose id [node] holds.
 */
class EndpointConnectLambda(
    private val endpoint: Endpoint, private val node: ActionCallbacks,
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        endpoint.connect(EndpointAddr(EndpointId.fromString(node.id), null, emptyList()), FrameCodec.PROTOCOL_HEADER)
}
