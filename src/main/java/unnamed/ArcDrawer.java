/*
 * Draws a horizontal progress bar on a DrawScope. It paints a full-width rounded track in
 * startColor, overlays a rounded fill in endColor across the clamped fraction of the width, and
 * places an endColor circle at the end of the fill, all centred vertically. Offsets and sizes are
 * packed into longs, with the x or width float in the high 32 bits and the y or height float in
 * the low 32 bits.
 */
package unnamed;

import androidx.compose.ui.graphics.drawscope.DrawScope;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class ArcDrawer implements Function1 {
    public final float fraction;
    public final long startColor;
    public final long endColor;

    public ArcDrawer(float fraction, long startColor, long endColor) {
        this.fraction = fraction;
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final Object invoke(Object p0) {
        DrawScope p = (DrawScope)p0;

        // The bar thickness is 6 units converted through DrawScopes.toPx, and it also serves as
        // the corner radius on both axes.
        float pixels = DrawScopes.toPx(p, 4F + 2F);
        // The canvas height is taken from the low half of the packed size, and half the leftover
        // space goes above the bar. For example, height 40 and thickness 12 give y = 14.
        float y = (Float.intBitsToFloat((int)(DrawScopes.size(p) & 0xFFFFFFFFL)) - pixels) / 2F;
        // The fraction is clamped so the fill and the knob stay inside the width; 1.5 becomes 1
        // and -0.2 becomes 0.
        float coerceIn = RangesKt.coerceIn(this.fraction, 0F, 1F);

        DrawScopes.drawRoundRect(p, this.startColor, ((long) Float.floatToRawIntBits(0F)) << 32 | (Float.floatToRawIntBits(y) & 0xFFFFFFFFL), ((long) Float.floatToRawIntBits(Float.intBitsToFloat((int)(DrawScopes.size(p) >> 32)))) << 32 | (Float.floatToRawIntBits(pixels) & 0xFFFFFFFFL), ((long) Float.floatToRawIntBits(pixels)) << 32 | (Float.floatToRawIntBits(pixels) & 0xFFFFFFFFL));
        DrawScopes.drawRoundRect(p, this.endColor, ((long) Float.floatToRawIntBits(0F)) << 32 | (Float.floatToRawIntBits(y) & 0xFFFFFFFFL), ((long) Float.floatToRawIntBits(coerceIn * Float.intBitsToFloat((int)(DrawScopes.size(p) >> 32)))) << 32 | (Float.floatToRawIntBits(pixels) & 0xFFFFFFFFL), ((long) Float.floatToRawIntBits(pixels)) << 32 | (Float.floatToRawIntBits(pixels) & 0xFFFFFFFFL));

        // The knob radius is 9 units converted to pixels. Its centre sits at the fill's right end
        // and at half the canvas height.
        float pixels2 = DrawScopes.toPx(p, 3F * 3F);
        DrawScopes.drawCircle(p, this.endColor, pixels2, ((long) Float.floatToRawIntBits(coerceIn * Float.intBitsToFloat((int)(DrawScopes.size(p) >> 32)))) << 32 | (Float.floatToRawIntBits(Float.intBitsToFloat((int)(DrawScopes.size(p) & 0xFFFFFFFFL)) / 2F) & 0xFFFFFFFFL));

        return Unit.INSTANCE;
    }
}
