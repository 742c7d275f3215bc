/*
 * Computes a child's x offset from a packed size whose upper 32 bits hold the available width. A
 * narrower child is placed by the bias alignment, and any wider or equal child is centered.
 */
package unnamed

import androidx.compose.ui.BiasAlignment.Horizontal as HorizontalAlignment
import androidx.compose.ui.unit.Density as ScreenDensity
import androidx.compose.ui.unit.LayoutDirection as HorizontalDirection

class HorizontalAlignmentPosition(private val alignment: HorizontalAlignment) : AlignmentPositioner {
    override fun position(density: ScreenDensity, size: Long, childSize: Int, layoutDirection: HorizontalDirection): Int {
        val width = (size shr 32).toInt()
        if (childSize < width) {
            // The result is clamped inside the width, so with width 100 and child 40 it always
            // falls in 0..60.
            val resolvedAlignment = alignment.align(childSize, width, layoutDirection).coerceIn(0, width - childSize)
            return resolvedAlignment
        }
        // The child doesn't fit: center it on the available width.
        val ltrPosition = Math.round((1 + if (layoutDirection == HorizontalDirection.Ltr) 0f else -0f) *
                ((width - childSize) / 2f))
        // Example: width 100 and child 140 gives -20, so the child overflows equally on both
        // sides.
        return ltrPosition
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is HorizontalAlignmentPosition && alignment == other.alignment
    }

    override fun hashCode(): Int = alignment.bias.hashCode() * 31 + 0.hashCode()

    override fun toString(): String = "Horizontal(alignment=$alignment, margin=0)"
}
