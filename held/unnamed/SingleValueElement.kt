/*
 * Modifier element holding one ValueBox. create and update copy it into a ValueNode, and equality
 * and hashing use only the value, never the tag.
 */
package unnamed

internal class SingleValueElement(val value: ValueBox, tag: RequestTag?) : ModifierNodeElement<ValueNode>() {

    override fun equals(other: Any?): Boolean {
        val element = other as? SingleValueElement ?: return false
        return value == element.value
    }

    override fun create(): ValueNode {
        return ValueNode().also { it.value = value }
    }

    override fun update(node: ValueNode) {
        node.value = value
    }

    override fun hashCode(): Int {
        return value.hashCode()
    }
}
