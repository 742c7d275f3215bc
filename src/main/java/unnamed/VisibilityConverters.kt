package unnamed

import androidx.compose.animation.core.TwoWayConverter
import androidx.compose.animation.core.VectorConverter
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

/**
 * Animation-core's type converters under the names the held visibility-threshold map
 * (DefaultValues) keys on, in the order of that map: Int, IntSize, IntOffset, Float, Rect, Size,
 * Offset, Dp, DpOffset.
 */
object VisibilityConverters {
    val pairBrushA: TwoWayConverter<*, *> = Int.VectorConverter
    val pairBrushB: TwoWayConverter<*, *> = IntSize.VectorConverter
    val pairBrushC: TwoWayConverter<*, *> = IntOffset.VectorConverter
    val pairRenderD: TwoWayConverter<*, *> = Float.VectorConverter
    val pairBrushD: TwoWayConverter<*, *> = Rect.VectorConverter
    val pairRenderA: TwoWayConverter<*, *> = Size.VectorConverter
    val pairRenderB: TwoWayConverter<*, *> = Offset.VectorConverter
    val bgScale: TwoWayConverter<*, *> = Dp.VectorConverter
    val bgGridLightness: TwoWayConverter<*, *> = DpOffset.VectorConverter
}
