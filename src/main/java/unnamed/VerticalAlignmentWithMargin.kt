/*
 * Vertical alignment that keeps a child at least margin pixels from the top and bottom, and
 * centers the child when it is too tall for that.
 */
package unnamed

import kotlin.ranges.coerceIn
import androidx.compose.ui.BiasAlignment.Vertical as VerticalBias
import androidx.compose.ui.unit.Density as Density2

data class VerticalAlignmentWithMargin(val alignment: VerticalBias, val margin: Int) :
    AlignmentStrategy {
    override fun alignOffset(
        density: Density2,
        size: Long,
        placeable: Int
    ): Int {
        val i: Int = (size and 0xffffffffL).toInt()
        // For example, with height 100, margin 10 and child 85, 85 ≥ 80, so the child is centered
        // at round(7.5) = 8; otherwise the bias offset is clamped into [margin, height − margin −
        // child].
        return if (placeable >= i - margin * 2) Math.round((i - placeable) / 2.0F * 1.0F)
        else
            this.alignment.align(placeable, i).coerceIn(margin, i - margin - placeable)
    }

    override fun hashCode(): Int = alignment.bias.hashCode() * 31 + margin.hashCode()

    override fun toString(): String = "Vertical(alignment=$alignment, margin=$margin)"
}
