/*
 * Holds a block and gives it to LambdaNode instances, both when creating one and on every later
 * update.
 */
package unnamed

internal class LambdaNodeElement(val block: (Any?) -> Unit) : NodeElement() {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LambdaNodeElement) return false
        // Identity comparison, so two distinct lambda objects are never equal.
        return block === other.block
    }

    override fun create(): ModifierNode {
        val node = LambdaNode()
        node.block = block
        return node
    }

    override fun update(node: ModifierNode) {
        (node as LambdaNode).block = block
    }

    override fun hashCode(): Int {
        return block.hashCode()
    }
}
