/*
 * Compose modifier element that creates a BorderNode from a raw float width, a brush and a shape.
 * When it is reused, only the properties that differ are copied into the existing node. Width is
 * compared through ApproxEquality in both update and equals, so tiny float differences count as
 * equal.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE", "EXPOSED_TYPE_PARAMETER_BOUND")

package unnamed

import androidx.compose.foundation.BorderModifierNode as BorderNode
import androidx.compose.ui.graphics.Brush as PaintBrush
import androidx.compose.ui.graphics.Shape as OutlineShape
import androidx.compose.ui.node.ModifierNodeElement as NodeElement
import androidx.compose.ui.unit.Dp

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
     * The stored float is wrapped in Dp only when the node is created or updated.
     */
    override fun create() = BorderNode(Dp(width), brush, shape)

    override fun update(node: BorderNode) {
        node.run {
            if (!ApproxEquality.equal(this.width.value, this@BorderModifierElement.width)) {
                this.width = Dp(this@BorderModifierElement.width)
            }
            if (this.brush != this@BorderModifierElement.brush) {
                this.brush = this@BorderModifierElement.brush
            }
            if (this.shape != this@BorderModifierElement.shape) {
                this.shape = this@BorderModifierElement.shape
                // Only a shape change calls invalidateNode. Width and brush changes are plain
                // assignments.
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
        // Width is printed through ApproxEquality.format rather than the raw float.
        return "BorderModifierNodeElement(" +
                "width=${ApproxEquality.format(width)}, " +
                "brush=$brush, " +
                "shape=$shape" +
                ")"
    }
}
