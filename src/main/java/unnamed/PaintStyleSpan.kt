/*
 * A character span that applies a Compose draw style to the text paint, so spanned text is either
 * filled or stroked. A Fill style only switches the paint to FILL. A Stroke style copies width,
 * miter, join, cap and path effect onto the paint, and unknown join or cap values fall back to
 * MITER and BUTT.
 */
package unnamed

import android.graphics.Paint
import android.text.TextPaint
import android.text.style.CharacterStyle
import android.text.style.UpdateAppearance
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPathEffect
import androidx.compose.ui.graphics.drawscope.DrawStyle as PaintStyle
import androidx.compose.ui.graphics.drawscope.Fill as NoneStyle
import androidx.compose.ui.graphics.drawscope.Stroke as StrokeStyle

class PaintStyleSpan(@JvmField val style: PaintStyle) : CharacterStyle(), UpdateAppearance {
    override fun updateDrawState(paint: TextPaint?) {
        // A null paint leaves nothing to update.
        paint ?: return
        when {
            // This is an equality check because Fill is a single object rather than a type with
            // fields.
            style == NoneStyle -> {
                paint.style = Paint.Style.FILL
            }
            style is StrokeStyle -> {
                val s = style
                paint.style = Paint.Style.STROKE
                paint.strokeWidth = s.width
                paint.strokeMiter = s.miter
                paint.strokeJoin = when (s.join) {
                    StrokeJoin.Miter -> Paint.Join.MITER
                    StrokeJoin.Round -> Paint.Join.ROUND
                    StrokeJoin.Bevel -> Paint.Join.BEVEL
                    else -> Paint.Join.MITER
                }
                paint.strokeCap = when (s.cap) {
                    StrokeCap.Butt -> Paint.Cap.BUTT
                    StrokeCap.Round -> Paint.Cap.ROUND
                    StrokeCap.Square -> Paint.Cap.SQUARE
                    else -> Paint.Cap.BUTT
                }
                // Applies the stroke's own path effect, or none when it has no path effect.
                paint.pathEffect = s.pathEffect?.asAndroidPathEffect()
            }
            else -> {
                // Any other DrawStyle subtype is rejected here.
                throw NoWhenBranchMatchedException()
            }
        }
    }
}
