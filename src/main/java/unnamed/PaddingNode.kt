package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset

/**
 * The node of PaddingElement: measures its content with the padding (dp values as floats) taken
 * off the constraints and places it inside the padding (mirrored in right-to-left when [rtlAware]).
 */
class PaddingNode : Modifier.Node(), LayoutModifierNode {
    var start = 0f
    var top = 0f
    var end = 0f
    var bottom = 0f
    var rtlAware = true

    override fun MeasureScope.measure(measurable: Measurable, constraints: Constraints): MeasureResult {
        val horizontal = start.dp.roundToPx() + end.dp.roundToPx()
        val vertical = top.dp.roundToPx() + bottom.dp.roundToPx()
        val placeable = measurable.measure(constraints.offset(-horizontal, -vertical))
        val width = constraints.constrainWidth(placeable.width + horizontal)
        val height = constraints.constrainHeight(placeable.height + vertical)
        return layout(width, height) {
            if (rtlAware) placeable.placeRelative(start.dp.roundToPx(), top.dp.roundToPx())
            else placeable.place(start.dp.roundToPx(), top.dp.roundToPx())
        }
    }
}
