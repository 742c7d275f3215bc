/*
 * Modifier element that creates a node carrying a layout id, and copies the id onto an existing
 * node on update.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement as NodeElement

private class LayoutIdElement(@JvmField val layoutId: Any) : NodeElement<LayoutIdNode>() {
    override fun create(): LayoutIdNode = LayoutIdNode().also { it.layoutId = layoutId }

    override fun update(node: LayoutIdNode) {
        node.layoutId = layoutId
    }

    /**
     * Elements with equal ids compare equal, which lets the node be reused.
     */
    override fun equals(other: Any?) = this === other || (other is LayoutIdElement && layoutId == other.layoutId)

    override fun hashCode(): Int = layoutId.hashCode()

    override fun toString(): String = "LayoutIdElement(layoutId=$layoutId)"
}
