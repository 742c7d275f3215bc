/*
 * Suspend action that returns the result of calling stopEndpoint on the given node.
 */
package unnamed

import unnamed.IrohNode as EndpointNode

class LockContinuation3(
    private val outer: EndpointNode,
): suspend () -> Any? {
    override suspend fun invoke(): Any? = outer.stopEndpoint()
}
