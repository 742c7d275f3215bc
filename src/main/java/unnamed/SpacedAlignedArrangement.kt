/*
 * Places children one after another with a fixed gap, keeping each inside totalSize, then shifts
 * the whole run by what alignment returns for the leftover space. The same class serves rows and
 * columns; only a horizontal instance in right-to-left layout fills from the right edge, and the
 * arrange without a direction always passes left-to-right.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlin.math.max
import kotlin.math.min

class SpacedAlignedArrangement(
    val space: Dp,
    val horizontal: Boolean,
    val alignment: (Int, LayoutDirection) -> Int
) : Arrangement.Horizontal, Arrangement.Vertical {
    override val spacing: Dp = space

    override fun Density.arrange(
        totalSize: Int,
        sizes: IntArray,
        layoutDirection: LayoutDirection,
        outPositions: IntArray
    ) {
        if (sizes.isEmpty()) return

        val spacePx = space.roundToPx()
        // A gap shrinks to the room left and a child too big for the rest is pulled back inside
        // the edge, so crowded children overlap instead of overflowing. With totalSize 100, two
        // sizes of 30 and a 10 px gap, positions are 0 and 40 and 70 is consumed.
        val consumedSize = if (horizontal && layoutDirection == LayoutDirection.Rtl) {
            // children are laid out from the end towards the start
            var current = totalSize
            var lastSpace = 0
            sizes.forEachIndexed { index, size ->
                outPositions[index] = max(0, current - size)
                lastSpace = minOf(spacePx, outPositions[index])
                current = outPositions[index] - lastSpace
            }
            totalSize - current - lastSpace
        } else {
            var current = 0
            var lastSpace = 0
            sizes.forEachIndexed { index, size ->
                outPositions[index] = min(current, totalSize - size)
                lastSpace = minOf(spacePx, totalSize - outPositions[index] - size)
                current = outPositions[index] + size + lastSpace
            }
            current - lastSpace
        }

        val freeSpace = totalSize - consumedSize
        if (freeSpace > 0) {
            val offset = alignment(freeSpace, layoutDirection)

            // alignment measures from the left, while right-to-left children already touch the
            // right edge, so freeSpace is taken off: with freeSpace 30, an offset of 30 leaves
            // them in place and 15 moves them 15 to the left.
            val freeOffset = if (horizontal && layoutDirection == LayoutDirection.Rtl) offset - freeSpace else offset
            if (freeOffset != 0) {
                for (index in outPositions.indices) {
                    outPositions[index] += freeOffset
                }
            }
        }
    }

    /**
     * Uses the same three fields as hashCode, so equal instances hash alike.
     */
    override fun equals(other: Any?) = this === other ||
            other is SpacedAlignedArrangement &&
            space == other.space &&
            horizontal == other.horizontal &&
            alignment == other.alignment

    override fun hashCode() = 31 * (31 * space.hashCode()
        + horizontal.hashCode()) + alignment.hashCode()

    override fun toString(): String {
        val orientation = if (horizontal) "" else "Absolute"
        return "${orientation}Arrangement#spacedAligned($space, $alignment)"
    }

    override fun Density.arrange(
        totalSize: Int,
        sizes: IntArray,
        outPositions: IntArray
    ) {
        arrange(totalSize, sizes, LayoutDirection.Ltr, outPositions)
    }
}
