/*
 * Layout modifier element that carries five sizing values into a FixedSizeNode, with the float
 * values defaulting to NaN. create builds a node from the element's values and update copies them
 * onto an existing node. equals and hashCode decide whether two elements count as the same.
 */
package unnamed

private class FixedSizeModifier(
    val width: Float = Float.NaN,
    val height: Float = Float.NaN,
    val minWidth: Float = Float.NaN,
    val minHeight: Float = Float.NaN,
    val enforceIncoming: Boolean = true,
) : NodeElement() {

    /**
     * Folds the fields in declaration order with multiplier 31, the usual scheme for combining
     * field hashes.
     */
    override fun hashCode(): Int = ((((((width.hashCode() * 31 + height.hashCode()) * 31 +
            minWidth.hashCode()) * 31 + minHeight.hashCode()) * 31 + enforceIncoming.hashCode())))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is FixedSizeModifier) return false
        // The float fields are compared through ApproxEquality rather than with ==, and
        // enforceIncoming must match exactly.
        return ApproxEquality.areEqual(width, other.width) && ApproxEquality.areEqual(height, other.height)
                && ApproxEquality.areEqual(minWidth, other.minWidth) && ApproxEquality.areEqual(minHeight, other.minHeight)
                && enforceIncoming == other.enforceIncoming
    }

    override fun create(): Node = FixedSizeNode().apply {
        this.width = this@FixedSizeModifier.width
        this.height = this@FixedSizeModifier.height
        this.minWidth = this@FixedSizeModifier.minWidth
        this.minHeight = this@FixedSizeModifier.minHeight
        this.enforceIncoming = this@FixedSizeModifier.enforceIncoming
    }

    /**
     * The cast throws if the node was not built by a FixedSizeModifier's create, so update must
     * only receive such nodes.
     */
    override fun update(node: Node) {
        (node as FixedSizeNode).apply {
            this.width = this@FixedSizeModifier.width
            this.height = this@FixedSizeModifier.height
            this.minWidth = this@FixedSizeModifier.minWidth
            this.minHeight = this@FixedSizeModifier.minHeight
            this.enforceIncoming = this@FixedSizeModifier.enforceIncoming
        }
    }
}
