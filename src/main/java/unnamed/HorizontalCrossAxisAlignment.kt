/*
 * Computes a cross-axis offset by delegating to a Compose horizontal alignment, honouring layout
 * direction.
 */
package unnamed

import androidx.compose.ui.Alignment.Horizontal as Shape2
import androidx.compose.ui.unit.LayoutDirection

data class HorizontalCrossAxisAlignment(val horizontal: Shape2) {
    fun alignCrossAxis(size: Int, space: Int, layoutDirection: LayoutDirection): Int {
        return horizontal.align(space, size, layoutDirection)
    }
}
