package unnamed

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

/** Places a child of [childSize] pixels along the width of a packed size (width in the high 32 bits). */
interface AlignmentPositioner {
    fun position(density: Density, size: Long, childSize: Int, layoutDirection: LayoutDirection): Int
}
