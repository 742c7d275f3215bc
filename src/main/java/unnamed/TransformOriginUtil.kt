package unnamed

import androidx.compose.ui.graphics.TransformOrigin

/**
 * Compose's TransformOrigin as the packed Long the lowered code keeps it in (pivot fraction x in
 * the high 32 bits, y in the low ones): its text and equality.
 */
object TransformOriginUtil {
    @JvmStatic
    fun of(packed: Long): TransformOrigin =
        TransformOrigin(Float.fromBits((packed ushr 32).toInt()), Float.fromBits(packed.toInt()))

    @JvmStatic
    fun toStr(packed: Long): String = of(packed).toString()

    @JvmStatic
    fun equal(a: Long, b: Long): Boolean = a == b
}
