/*
 * Builds a HandleNode attached to the handle that source returns for key. On update, it resolves
 * the handle again and moves the node's attachment from the old handle to the new one.
 */
package unnamed

private class HandleNodeElement(
    @JvmField val key: NodeValue,
    @JvmField val source: HandleSource,
) : NodeElement() {
    override fun createNode(): ElementNode {
        val handle = source.handleFor(key)
        val node = HandleNode()
        node.handle = handle
        node.attach(handle)
        return node
    }

    override fun equals(other: Any?): Boolean {
    if (this === other) return true
    return other is HandleNodeElement &&
        key == other.key &&
        source == other.source
}

    override fun hashCode(): Int = key.hashCode() * 31 + source.hashCode()

    override fun updateNode(node: ElementNode) {
        (node as HandleNode).apply {
            val currentValue = source.handleFor(key)
            val oldValue = handle
            // Detaching first releases the old handle before the node is attached to the new one.
            detach(oldValue)
            handle = currentValue
            attach(currentValue)
        }
    }
}
