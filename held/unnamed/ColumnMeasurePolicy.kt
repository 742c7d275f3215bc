/*
 * Lays out children as a vertical column. measure unpacks the four bounds of the packed
 * constraints and rounds the arrangement's spacing to pixels. It hands both to
 * ColumnLayout.layout, together with an empty placeable array that has one slot per child. The
 * other overrides supply the axis-specific pieces: child positions go to the vertical arrangement,
 * constraints treat height as the main axis and width as the cross axis, and every intrinsic query
 * passes the given size and the rounded spacing to a UiHelpers calculation. Equality follows the
 * arrangement and the alignment.
 */
package unnamed

internal class ColumnMeasurePolicy(val verticalArrangement: NestedScroller, val horizontalAlignment: Shape2) : MeasurePolicy, ArrangedMeasurePolicy {

    override fun a(mainSize: Int, scope: MeasureScope, sizes: IntArray, positions: IntArray) {
        this.verticalArrangement.dispatch(mainSize, scope, sizes, positions)
    }

    override fun b(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int) = UiHelpers.computeMinWidth(size, scope.roundToPx(this.verticalArrangement.spacing), measurables)

    /**
     * Height is the main axis, so the cross range is 0..crossMax and the main range is
     * mainMin..mainMax; for example, c(10, 200, 300, true) gives BorderModifiers.exact(0, 300, 10,
     * 200).
     */
    override fun c(mainMin: Int, mainMax: Int, crossMax: Int, exact: Boolean): Long {
        return if (!exact) {
            ConstraintsFactory.minimal(0, crossMax, mainMin, mainMax)
        } else {
            BorderModifiers.exact(0, crossMax, mainMin, mainMax)
        }
    }

    override fun measure(scope: MeasureScope, measurables: List<Measurable>, constraints: Long): MeasureResult {
        return ColumnLayout.layout(
            this,
            ConstraintsUtil.minWidth(constraints),
            ConstraintsUtil.maxWidth(constraints),
            ConstraintsUtil.minHeight(constraints),
            ConstraintsUtil.maxHeight(constraints),
            scope.roundToPx(this.verticalArrangement.spacing),
            scope,
            measurables,
            arrayOfNulls<TimelineItem>(measurables.size),
            measurables.size
        )
    }

    override fun e(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int) = UiHelpers.computeMinHeight(size, scope.roundToPx(this.verticalArrangement.spacing), measurables)


    /**
     * crossSize goes first as the width and mainSize second as the height, and the renderer gets
     * the placeables, this policy, that width and the child sizes.
     */
    override fun f(placeables: Array<TimelineItem?>, scope: MeasureScope, sizes: IntArray, mainSize: Int, crossSize: Int): MeasureResult {
        return MeasureScope.d0(scope, crossSize, mainSize, ColumnRenderer(placeables, this, crossSize, scope, sizes))
    }

    override fun g(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int) = UiHelpers.computeMaxWidthSum(size, scope.roundToPx(this.verticalArrangement.spacing), measurables)


    override fun h(item: TimelineItem) = item.formatSupport

    override fun hashCode() = (this.verticalArrangement.hashCode() * 31) + this.horizontalAlignment.bias.hashCode()

    override fun i(scope: IntrinsicMeasureScope, measurables: List<IntrinsicMeasurable>, size: Int) = UiHelpers.computeSumHeight(size, scope.roundToPx(this.verticalArrangement.spacing), measurables)

    override fun j(item: TimelineItem) = item.adaptiveSupport

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is ColumnMeasurePolicy && this.verticalArrangement == other.verticalArrangement && this.horizontalAlignment == other.horizontalAlignment
        }
    }

    override fun toString(): String {
        return "ColumnMeasurePolicy(" + "verticalArrangement=" + this.verticalArrangement + ", " + "horizontalAlignment=" + this.horizontalAlignment + ')'
    }
}
