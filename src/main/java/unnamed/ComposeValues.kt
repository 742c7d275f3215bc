package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Compose values under the helper names the held Kotlin files call (imported there under the
 * invented owner's name): a color from its packed ARGB and padding values.
 */
object ComposeValues {
    /** The color of this ARGB value (0xAARRGGBB). */
    @JvmStatic
    fun toColor(argb: Long): Color = Color(argb)

    /**
     * PaddingValues(horizontal, vertical), both [value] dp; a bit set in [defaults] (1: horizontal,
     * 2: vertical) leaves that side at its default of 0 dp.
     */
    @JvmStatic
    fun paddingOf(value: Float, defaults: Int): PaddingValues = PaddingValues(
        horizontal = if (defaults and 1 != 0) 0.dp else value.dp,
        vertical = if (defaults and 2 != 0) 0.dp else value.dp,
    )
}
