/*
 * Combines two WindowInsets by taking the larger of the two insets on each side; e.g. tops of 24
 * and 0 give 24. Left and right also pass the layout direction to both.
 */
package unnamed

import androidx.compose.foundation.layout.WindowInsets as IntrinsicMeasurer
import androidx.compose.ui.unit.Density as la1
import androidx.compose.ui.unit.LayoutDirection as gu2

class MaxCombinedMeasurer(
    val first: IntrinsicMeasurer,
    val second: IntrinsicMeasurer,
) : IntrinsicMeasurer {
    override fun getTop(measurable: la1): Int = maxOf(a = first.getTop(measurable), b = second.getTop(measurable))

    override fun getLeft(measurable: la1, layoutDirection: gu2): Int = maxOf(a = first.getLeft(measurable, layoutDirection), b = second.getLeft(measurable, layoutDirection))

    override fun getBottom(measurable: la1): Int = maxOf(a = first.getBottom(measurable), b = second.getBottom(measurable))

    override fun getRight(measurable: la1, layoutDirection: gu2): Int = maxOf(a = first.getRight(measurable, layoutDirection), b = second.getRight(measurable, layoutDirection))

    /**
     * Equality compares both parts in order, so swapping first and second gives an unequal value.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MaxCombinedMeasurer) return false
        return other.first == first && other.second == second
    }

    /**
     * The hash is order-dependent as well, weighting second by 31.
     */
    override fun hashCode(): Int = second.hashCode() * 31 + first.hashCode()

    /**
     * Rendered as a union of the two parts.
     */
    override fun toString(): String = "($first ∪ $second)"
}
