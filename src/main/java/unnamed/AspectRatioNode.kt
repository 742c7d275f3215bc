package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.isSatisfiedBy
import kotlin.math.roundToInt

/**
 * The node of AspectRatioElement: sizes its content to width / height = [aspectRatio], trying the
 * largest width the constraints allow first, then the largest height, then the smallest of each,
 * and else keeping the incoming constraints.
 */
class AspectRatioNode : Modifier.Node(), LayoutModifierNode {
    var aspectRatio = 1f

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val size = sizeFor(constraints)
        val wrapped = if (size != IntSize.Zero) Constraints.fixed(size.width, size.height) else constraints
        val placeable = measurable.measure(wrapped)
        return layout(placeable.width, placeable.height) { placeable.placeRelative(0, 0) }
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(measurable: IntrinsicMeasurable, height: Int) =
        if (height != Constraints.Infinity) (height * aspectRatio).roundToInt() else measurable.minIntrinsicWidth(height)

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(measurable: IntrinsicMeasurable, height: Int) =
        if (height != Constraints.Infinity) (height * aspectRatio).roundToInt() else measurable.maxIntrinsicWidth(height)

    override fun IntrinsicMeasureScope.minIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int) =
        if (width != Constraints.Infinity) (width / aspectRatio).roundToInt() else measurable.minIntrinsicHeight(width)

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(measurable: IntrinsicMeasurable, width: Int) =
        if (width != Constraints.Infinity) (width / aspectRatio).roundToInt() else measurable.maxIntrinsicHeight(width)

    private fun sizeFor(constraints: Constraints): IntSize {
        tryMaxWidth(constraints)?.let { return it }
        tryMaxHeight(constraints)?.let { return it }
        tryMinWidth(constraints)?.let { return it }
        tryMinHeight(constraints)?.let { return it }
        return IntSize.Zero
    }

    private fun fits(constraints: Constraints, width: Int, height: Int): IntSize? {
        if (width <= 0 || height <= 0) return null
        val size = IntSize(width, height)
        return if (constraints.isSatisfiedBy(size)) size else null
    }

    private fun tryMaxWidth(c: Constraints): IntSize? {
        if (c.maxWidth == Constraints.Infinity) return null
        return fits(c, c.maxWidth, (c.maxWidth / aspectRatio).roundToInt())
    }

    private fun tryMaxHeight(c: Constraints): IntSize? {
        if (c.maxHeight == Constraints.Infinity) return null
        return fits(c, (c.maxHeight * aspectRatio).roundToInt(), c.maxHeight)
    }

    private fun tryMinWidth(c: Constraints): IntSize? = fits(c, c.minWidth, (c.minWidth / aspectRatio).roundToInt())

    private fun tryMinHeight(c: Constraints): IntSize? = fits(c, (c.minHeight * aspectRatio).roundToInt(), c.minHeight)
}
