/*
 * Builds a KeyedBlockNode from the element's source and block, and on update pushes the current
 * source and block into an existing node. Equality uses source identity and the key only. hashCode
 * mixes the source hash, a constant false hash and the key hash.
 */
package unnamed

internal class KeyedBlockElement(
    val source: ElementSource,
    val block: (Any?, Any?) -> Any?,
    val key: Any,
) : NodeElement<ElementNode>() {
    override fun create(): ElementNode {
        return KeyedBlockNode(source, block)
    }

    override fun update(node: ElementNode) {
        // The cast throws ClassCastException if the node was not created as a KeyedBlockNode.
        val keyedNode = node as KeyedBlockNode
        keyedNode.setSource(source)
        keyedNode.setBlock(block)
    }

    // The block takes no part in equality; the source is compared by identity.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || this::class != other::class) return false

        other as KeyedBlockElement

        if (source !== other.source) return false
        if (key != other.key) return false

        return true
    }

    override fun hashCode(): Int {
        var result = source.hashCode()
        result = 31 * result + false.hashCode()
        result = 31 * result + key.hashCode()
        return result
    }
}
