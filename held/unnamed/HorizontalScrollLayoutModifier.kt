/*
 * Lays out a single horizontally scrollable child, measuring it and then handing placement to
 * ScrollPlacementBlock with this modifier, the scope, the child and the clipped width.
 */
package unnamed

internal data class HorizontalScrollLayoutModifier(
    val scrollerPosition: ScrollerPosition,
    val cursorOffset: Int,
    val transformedText: TransformedText,
    val textLayoutResultProvider: () -> Any?,
) : LayoutModifier {

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints,
    ): MeasureResult {
        // Let the child take unbounded width when it does not fit
        val childConstraints = if (measurable.intrinsicWidth(constraints.maxHeight) < constraints.maxWidth) {
            constraints
        } else {
            constraints.copy(maxWidth = Int.MAX_VALUE)
        }
        val placeable = measurable.measureChild(childConstraints)
        val width = minOf(placeable.width, constraints.maxWidth)
        return layout(
            width, placeable.height,
            ScrollPlacementBlock(this@HorizontalScrollLayoutModifier, this, placeable, width, 1)
        )
    }
}
