package unnamed

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance

class PaintStyleSpan(@JvmField val style: PaintStyle) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(paint: TextPaint?) {
        // A null paint leaves nothing to update.
        paint ?: return
        when {
            // Only the style is reset; width, miter, join, cap and path effect keep their previous
            // values.
            style == NoneStyle -> {
                paint.style = Paint.Style.FILL
            }
            style is StrokeStyle -> {
                val s = style
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = s.width
                paint.strokeMiter = s.miter
                // Join and cap codes outside 0..2 fall back to MITER and BUTT.
                paint.strokeJoin = when (s.join) {
                    0 -> Paint.Join.MITER
                    1 -> Paint.Join.ROUND
                    2 -> Paint.Join.BEVEL
                    else -> Paint.Join.MITER
                }
                paint.strokeCap = when (s.cap) {
                    0 -> Paint.Cap.BUTT
                    1 -> Paint.Cap.ROUND
                    2 -> Paint.Cap.SQUARE
                    else -> Paint.Cap.BUTT
                }
                // Clears any inherited path effect so the stroke draws solid.
                paint.pathEffect = null
            }
            else -> {
                // Any other PaintStyle subtype throws.
                ThrowHelpers.noWhenBranchMatched()
            }
        }
    }
}
