package unnamed

/**
 * Defines the border drawing element, which is responsible for drawing a border around the layout with the
 * specified [width], [brush] and [shape].
 */
class BorderModifierElement(
    val width: Float,
    val brush: PaintBrush,
    val shape: OutlineShape
) : NodeElement<BorderNode>() {
    /**
     * update must bring a reused node to the same state that create would produce.
     */
    override fun create() = BorderNode(width, brush, shape)

    override fun update(node: BorderNode) {
        node.run {
            // Width is compared approximately, as in equals, so tiny float differences cause no
            // redraw.
            if (!ApproxEquality.equal(this.width, this@BorderModifierElement.width)) {
                this.width = this@BorderModifierElement.width
                pointerInput.invalidateDrawCache()
            }
            if (this.brush != this@BorderModifierElement.brush) {
                this.brush = this@BorderModifierElement.brush
                pointerInput.invalidateDrawCache()
            }
            // A shape change invalidates the node itself as well as the draw cache.
            if (this.shape != this@BorderModifierElement.shape) {
                this.shape = this@BorderModifierElement.shape
                pointerInput.invalidateDrawCache()
                Preconditions2.invalidateNode(this)
            }
        }
    }

    override fun hashCode(): Int {
        var result = width.hashCode()
        result = 31 * result + brush.hashCode()
        result = 31 * result + shape.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean = (this === other) || ((other is BorderModifierElement) &&
            ApproxEquality.equal(width, other.width) &&
            brush == other.brush &&
            shape == other.shape)

    override fun toString(): String {
        return "BorderModifierNodeElement(" +
                "width=${ApproxEquality.format(width)}, " +
                "brush=$brush, " +
                "shape=$shape" +
                ")"
    }
}
