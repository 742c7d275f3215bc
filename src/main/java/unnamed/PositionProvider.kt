package unnamed

import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.LayoutDirection

/** Gives a menu's horizontal offset from its anchor's bounds, the window size (packed) and the menu's width. */
interface PositionProvider {
    fun computeOffset(anchorBounds: IntRect, windowSize: Long, menuWidth: Int, layoutDirection: LayoutDirection): Int
}
