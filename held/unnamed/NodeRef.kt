/*
 * Supplies the node kept by a NodeHolder as a modifier element; update leaves the node unchanged.
 */
package unnamed

class NodeRef(val holder: NodeHolder) : ModifierNodeElement<ContentNode>() {
    override fun create(): ContentNode {
        return holder.node
    }

    override fun update(node: ContentNode) {
    }

    override fun hashCode(): Int = holder.node.hashCode()
    override fun equals(other: Any?) = other === this
}
