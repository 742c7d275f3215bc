/*
 * Measure policy for a row, built from a horizontal arrangement and a vertical alignment. measure
 * unpacks the min and max width and height from the packed constraints. It rounds the arrangement
 * spacing to pixels and passes both, with the children, to RowColumnMeasurer. RowColumnMeasurer
 * can call back into configure to place children, createRenderer to lay them out, and getBitrate
 * to build child constraints. Each intrinsic query passes the given size and the rounded spacing
 * to a UiHelpers function.
 */
package unnamed

class RowMeasurePolicy(
    val horizontalArrangement: Arrangement.Horizontal,
    val verticalAlignment: Alignment.Vertical
) : MeasurePolicy, IntrinsicMeasurable {

	override fun configure(i: Int, pd: Density, sizes: IntArray, outPositions: IntArray) {
		// Positions are written into outPositions by the arrangement, using the density's layout
		// direction.
		horizontalArrangement.arrange(pd, i, sizes, pd.layoutDirection, outPositions)
	}

	override fun minIntrinsicWidth(xi: IntrinsicMeasureScope, list: List<Measurable>, i: Int): Int {
		return UiHelpers.computeWidthForHeight(i, xi.roundToPx(horizontalArrangement.spacing), list)
	}

	override fun getBitrate(i: Int, i1: Int, i2: Int, z: Boolean): Long {
		// z selects which of the two constraint builders is used. Both get the same arguments,
		// with 0 as the third.
		return if (!z) Constraints.create(i, i1, 0, i2) else ModifierLocals.createConstraints(i, i1, 0, i2)
	}

	override fun measure(pd: Density, list: List<Measurable>, l: Long): MeasureResult {
		val spacing = pd.roundToPx(horizontalArrangement.spacing)
		return RowColumnMeasurer.measure(
			this,
			ConstraintsHelper.minWidth(l),
			ConstraintsHelper.maxWidth(l),
			ConstraintsHelper.minHeight(l),
			ConstraintsHelper.maxHeight(l),
			spacing,
			pd,
			list,
			arrayOfNulls<TimelineItem>(list.size),
			list.size
		)
	}

	override fun minIntrinsicHeight(
		xi: IntrinsicMeasureScope,
		list: MutableList<Measurable?>,
		i: Int
	): Int {
		return UiHelpers.computeMaxHeight(i, xi.roundToPx(horizontalArrangement.spacing), list)
	}

	override fun createRenderer(
		wes: Array<TimelineItem?>,
		pd: Density,
		sizes: IntArray,
		i: Int,
		i1: Int
	): MeasureResult {
		// Uses i and i1 as the layout size and defers placement to LayoutAction, which receives
		// the items, this policy, i1 and the sizes.
		return pd.layout(i, i1, LayoutAction(wes, this, i1, sizes))
	}

	override fun getFormatSupport(we: TimelineItem): Int {
		return we.formatSupport
	}

	public override fun hashCode(): Int {
		// Uses only the alignment's bias, so alignments that compare equal must share a bias.
		return horizontalArrangement.hashCode() * 31 + verticalAlignment.bias.hashCode()
	}

	override fun maxIntrinsicHeight(
		xi: IntrinsicMeasureScope,
		list: MutableList<Measurable?>,
		i: Int
	): Int {
		return UiHelpers.computeMinHeightForWidth(
			i,
			xi.roundToPx(horizontalArrangement.spacing),
			list
		)
	}

	override fun getAdaptiveSupport(we: TimelineItem): Int {
		return we.adaptiveSupport
	}

	override fun maxIntrinsicWidth(
		xi: IntrinsicMeasureScope,
		list: MutableList<Measurable?>,
		i: Int
	): Int {
		return UiHelpers.computeHeightSum(i, xi.roundToPx(horizontalArrangement.spacing), list)
	}

	public override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is RowMeasurePolicy) {
			return false
		}
		return horizontalArrangement == other.horizontalArrangement && verticalAlignment == other.verticalAlignment
	}

	public override fun toString(): String {
		return "RowMeasurePolicy(horizontalArrangement=" + horizontalArrangement + ", verticalAlignment=" + verticalAlignment + ')'
	}

}
