package unnamed

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.unit.dp

/**
 * DrawScope calls for Java draw lambdas, which hold Compose's packed values as longs: a color's
 * value, and two floats in one long (x or width in the high 32 bits, y or height in the low 32).
 */
object DrawScopes {
    private fun high(packed: Long) = Float.fromBits((packed shr 32).toInt())
    private fun low(packed: Long) = Float.fromBits((packed and 0xFFFFFFFFL).toInt())

    /** [dp] in pixels at the scope's density. */
    @JvmStatic
    fun toPx(scope: DrawScope, dp: Float): Float = with(scope) { dp.dp.toPx() }

    /** The scope's size, packed. */
    @JvmStatic
    fun size(scope: DrawScope): Long {
        val size = scope.size
        return (size.width.toRawBits().toLong() shl 32) or (size.height.toRawBits().toLong() and 0xFFFFFFFFL)
    }

    /** A filled rounded rectangle of [color] at [topLeft] (packed) of [size] (packed) with [cornerRadius] (packed). */
    @JvmStatic
    fun drawRoundRect(scope: DrawScope, color: Long, topLeft: Long, size: Long, cornerRadius: Long) =
        scope.drawRoundRect(
            Color(color.toULong()),
            Offset(high(topLeft), low(topLeft)),
            Size(high(size), low(size)),
            CornerRadius(high(cornerRadius), low(cornerRadius)),
        )

    /** A filled circle of [color] and [radius] around [center] (packed). */
    @JvmStatic
    fun drawCircle(scope: DrawScope, color: Long, radius: Float, center: Long) =
        scope.drawCircle(Color(color.toULong()), radius, Offset(high(center), low(center)))
}
