/*
 * Wraps a handler as an element: f builds a PointerInputNode around it, and h hands it to an
 * existing node and refreshes that node.
 */
package unnamed

private class PointerInputElement(
    val handler: (Any?) -> Any?
) : fq3<PointerInputNode>() {
    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else if (other !is PointerInputElement) {
            false
        } else {
            val element = other
            // Handlers are compared by identity, so two distinct lambdas with the same behaviour
            // still make unequal elements.
            this.handler === element.handler
        }
    }

    public override fun f(): PointerInputNode {
        return PointerInputNode(PointerInputHandler2(), handler)
    }

    public override fun h(node: PointerInputNode) {
        node.handler = this.handler
        node.updateNode()
    }

    override fun hashCode(): Int {
        return this.handler.hashCode()
    }
}
