/*
 * Describes a painted node by color, optional brush and shape. create builds a fresh PaintedNode
 * from these, and update copies them onto an existing node. Alpha is always set to 1, so it plays
 * no part in equality. update calls Preconditions2.invalidateLayer only when the shape differs,
 * but calls BorderModifiers.invalidateDraw every time.
 */
package unnamed

internal class PaintedNodeElement(
	private val color: Color = Color.Unspecified,
	private val brush: Brush? = null,
	private val shape: Shape,
) : ModifierNodeElement<PaintedNode>() {
	override fun create(): PaintedNode {
		return PaintedNode().apply {
			this@apply.color = this@PaintedNodeElement.color
			this@apply.brush = this@PaintedNodeElement.brush
			alpha = 1.0f
			shape = this@PaintedNodeElement.shape
			intSize = Size.Unspecified
		}
	}

	override fun update(node: PaintedNode) {
		node.color = color
		node.brush = brush
		node.alpha = 1.0f
		if (node.shape != shape) {
			node.shape = shape
			Preconditions2.invalidateLayer(node)
		}
		BorderModifiers.invalidateDraw(node)
	}

	override fun hashCode(): Int {
		var result = color.hashCode()
		result = 31 * result + (brush?.hashCode() ?: 0)
		result = 31 * result + 1.0f.hashCode()
		result = 31 * result + shape.hashCode()
		return result
	}

	override fun equals(other: Any?): Boolean {
		val otherModifier = other as? PaintedNodeElement ?: return false
		return color == otherModifier.color
			&& brush == otherModifier.brush
			&& shape == otherModifier.shape
	}
}
