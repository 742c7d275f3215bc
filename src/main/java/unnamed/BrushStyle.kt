/*
 * Wraps a Compose shader brush and its alpha as a text foreground style whose color is always
 * Unspecified, so consumers read the brush instead.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_INTERFACE")

package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush as ie5
import androidx.compose.ui.text.style.TextForegroundStyle as Styled

/**
 * Leaf [Styled] whose [value] is a brush painted at [alpha].
 */
data class BrushStyle(
    val value: ie5,
    override val alpha: Float,
) : Styled {
    override val color: Color
        get() = Color.Unspecified
    override val brush: Brush get() = value
}
