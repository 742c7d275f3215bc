/*
 * Modifier element that carries a brush and a scale into a BrushNode: create builds the node, and
 * update rewrites both fields on the existing node.
 */
package unnamed

private class ScaleElement(
    val owner: Brush,
    val scale: Float
) : ModifierNodeElement<BrushNode>() {
    override fun create(): BrushNode {
        val node = BrushNode()
        node.owner = owner
        node.scale = scale
        return node
    }

    override fun update(node: BrushNode) {
        node.owner = owner
        node.scale = scale
    }

    override fun hashCode(): Int {
        var result = owner.hashCode()
        result = 31 * result + scale.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ScaleElement) return false

        // The brush is compared by identity, so an equal but distinct brush instance counts as a
        // change and leads to update.
        if (owner !== other.owner) return false
        if (scale != other.scale) return false

        return true
    }
}
