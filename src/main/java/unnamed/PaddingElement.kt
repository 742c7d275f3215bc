/*
 * Carries four padding values into a PaddingNode. The constructor rejects negative values, create
 * and update copy the values with rtlAware always true, and equality ignores inspectorInfo.
 */
package unnamed

import androidx.compose.ui.node.ModifierNodeElement

internal class PaddingElement(
    val start: Float,
    val top: Float,
    val end: Float,
    val bottom: Float,
    val inspectorInfo: Function1<*, *>,
) : ModifierNodeElement<PaddingNode>() {
    init {
        // NaN passes this check, so only values below zero fail: -1 fails, while 0 and NaN pass.
        if (!(
                (start >= 0 || start.isNaN()) &&
                    (top >= 0 || top.isNaN()) &&
                    (end >= 0 || end.isNaN()) &&
                    (bottom >= 0 || bottom.isNaN())
                )
        ) {
            Preconditions.fail("Padding must be non-negative")
        }
    }

    override fun create(): PaddingNode =
        PaddingNode().also {
            it.start = start
            it.top = top
            it.end = end
            it.bottom = bottom
            it.rtlAware = true
        }

    override fun update(node: PaddingNode) {
        node.start = start
        node.top = top
        node.end = end
        node.bottom = bottom
        node.rtlAware = true
    }

    override fun equals(other: Any?): Boolean {
        // Compares through DpValue.areEqual rather than ==. inspectorInfo is left out of both
        // equals and hashCode.
        if (other !is PaddingElement) return false
        return DpValue.areEqual(start, other.start) &&
            DpValue.areEqual(top, other.top) &&
            DpValue.areEqual(end, other.end) &&
            DpValue.areEqual(bottom, other.bottom)
    }

    override fun hashCode(): Int {
        var result = start.hashCode()
        result = 31 * result + top.hashCode()
        result = 31 * result + end.hashCode()
        result = 31 * result + bottom.hashCode()
        // The constant true matches the fixed rtlAware flag.
        result = 31 * result + true.hashCode()
        return result
    }
}
