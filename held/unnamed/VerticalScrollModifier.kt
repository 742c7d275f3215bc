/*
 * Measures its child under copied constraints that carry an Integer.MAX_VALUE bound, then reports
 * a height capped at the incoming maximum. A taller child therefore keeps its full height inside a
 * smaller box. Placement goes to an EnrichmentTask built from this modifier, the placeable and the
 * capped height. equals, hashCode and toString cover all four properties.
 */
package unnamed

class VerticalScrollModifier(
    val scrollerPosition: ScrollerPosition,
    val cursorOffset: Int,
    val transformedText: TransformedText,
    val textLayoutResultProvider: () -> Any?,
) : LayoutModifier {
    override fun measure(
        density: Density,
        secondMeasurable: Measurable,
        constraints: Long,
    ): MeasureResult {
        val placeable = secondMeasurable.measure(
            Constraints.copy(constraints, 0, 0, 0, Integer.MAX_VALUE, 7),
        )
        // The laid-out height never exceeds the incoming maximum height.
        val min = Math.min(placeable.height, Constraints.maxHeight(constraints))
        // The width passes through unchanged. For example, a 900 px tall child under a 300 px
        // maximum is reported as 300 px high, while the placeable stays 900 px.
        return Density.layout(
            density,
            placeable.width,
            min,
            EnrichmentTask(
                this,
                placeable,
                min,
            ),
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VerticalScrollModifier) return false
        return ((scrollerPosition == other.scrollerPosition)
                && (cursorOffset == other.cursorOffset)
                && (transformedText == other.transformedText)
                && ((textLayoutResultProvider == other.textLayoutResultProvider)))
    }

    override fun hashCode(): Int {
        // The hash folds in all four properties that equals compares, so equal modifiers produce
        // equal hashes.
        val partial: Int = Strings.hashInt(
            cursorOffset,
            scrollerPosition.hashCode() * 31,
            31,
        )
        val result: Int = ((((partial + transformedText.hashCode()) * 31)
                + textLayoutResultProvider.hashCode()))
        return result
    }

    /**
     * The label reads VerticalScrollLayoutModifier rather than the class name.
     */
    override fun toString(): String =
        "VerticalScrollLayoutModifier(" +
                "scrollerPosition=" +
                scrollerPosition +
                ", cursorOffset=" +
                cursorOffset +
                ", transformedText=" +
                transformedText +
                ", textLayoutResultProvider=" +
                textLayoutResultProvider +
                ")"
}
