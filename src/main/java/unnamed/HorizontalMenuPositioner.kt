/*
 * Computes a menu's horizontal pixel position from its anchor. It aligns a point within the
 * anchor, subtracts the matching point within the menu, and adds a fixed offset. Equality and
 * hashing use both alignments and the offset.
 */
package unnamed

import androidx.compose.ui.BiasAlignment.Horizontal as HorizontalAlignment
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection

class HorizontalMenuPositioner(
    val menuAlignment: HorizontalAlignment,
    val anchorAlignment: HorizontalAlignment,
    val offset: Int,
) : PositionProvider {

    override fun computeOffset(
        anchorBounds: IntRect,
        windowSize: Long,
        menuWidth: Int,
        layoutDirection: LayoutDirection,
    ): Int {
        // For example, with anchor left 200 and width 100, a centered anchor alignment gives 50. A
        // menu 80 wide aligned to its end gives -80. An offset of 10 in Ltr then yields
        // 200+50-80+10 = 180.
        val anchorOffset = anchorAlignment.align(0, anchorBounds.width, layoutDirection)
        val menuOffset = -menuAlignment.align(0, menuWidth, layoutDirection)
        // In right-to-left layouts the offset is negated, so it moves the menu the mirrored way.
        val offsetPx = if (layoutDirection == LayoutDirection.Ltr) offset else -offset
        return anchorBounds.left + anchorOffset + menuOffset + offsetPx
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is HorizontalMenuPositioner) return false

        return menuAlignment == other.menuAlignment &&
                anchorAlignment == other.anchorAlignment &&
                offset == other.offset
    }

    override fun hashCode(): Int {
        var result = menuAlignment.bias.hashCode()
        result = 31 * result + anchorAlignment.bias.hashCode()
        result = 31 * result + offset.hashCode()
        return result
    }

    override fun toString(): String =
        "Horizontal(" +
                "menuAlignment=$menuAlignment, " +
                "anchorAlignment=$anchorAlignment, " +
                "offset=$offset" +
                ")"
}
