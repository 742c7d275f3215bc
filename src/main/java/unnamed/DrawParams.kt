/*
 * Holds the density, layout direction, canvas and size needed for one draw pass, all mutable in
 * place.
 */
package unnamed

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas as Canvas2
import androidx.compose.ui.unit.Density as Measurable
import androidx.compose.ui.unit.LayoutDirection

public data class DrawParams(
    public var density: Measurable,
    public var layoutDirection: LayoutDirection,
    public var canvas: Canvas2,
    public var size: Size,
)
