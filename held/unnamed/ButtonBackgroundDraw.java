/*
 * Draws a button background into the y20 it is invoked with and returns the result of one
 * drawScope.c call. It builds the shape's outline from the long given by drawScope.c.e() and the
 * layout direction, a three-stop fill gradient, a two-color border brush and a stroke, and passes
 * all of them in a jz0. The pressed, shouldShowError and shouldShowText flags choose every
 * fraction and alpha, and while pressed the skin's progress color replaces baseColor.
 */
package unnamed;

import java.util.List;

import kotlin.Lazy;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class ButtonBackgroundDraw implements Function1 {
    public final ne5 shape;
    public final boolean pressed;
    public final Skin ipodSkin;
    public final long baseColor;
    public final boolean shouldShowError;
    public final boolean shouldShowText;

    public ButtonBackgroundDraw(ne5 shape, boolean pressed, Skin ipodSkin, long baseColor, boolean shouldShowError, boolean shouldShowText) {
        this.shape = shape;
        this.pressed = pressed;
        this.ipodSkin = ipodSkin;
        this.baseColor = baseColor;
        this.shouldShowError = shouldShowError;
        this.shouldShowText = shouldShowText;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-y20 argument fails this cast; a null passes it but then fails the getClass() call
        // before any drawing.
        y20 drawScope = (y20) obj;
        drawScope.getClass();
        long size = drawScope.c.e();
        gu2 layoutDirection = drawScope.c.getLayoutDirection();
        xh2 outline = this.shape.a(size, layoutDirection, drawScope);
        boolean pressed = this.pressed;
        Skin skin = this.ipodSkin;
        long color;
        if (pressed) {
            color = skin.progress;
        } else {
            color = this.baseColor;
        }
        boolean showError = this.shouldShowError;
        float errorFraction = 0.06F;
        long topTarget;
        float topFraction;
        // An error overrides the press state for the top stop: v7.M is given skin.shadow and 0.13
        // with an error, and otherwise wp0.c with 0.06 when pressed or 0.15 when not.
        if (showError) {
            topTarget = skin.shadow;
            topFraction = 0.13F;
        } else {
            topTarget = wp0.c;
            topFraction = pressed ? 0.06F : 0.15F;
        }
        long topColor = v7.M(topFraction, color, topTarget);
        long fillShadow = skin.shadow;
        long borderShadow = skin.shadow;
        boolean showText = this.shouldShowText;
        // Bottom fraction is 0.06 with an error, otherwise 0.045 when text is shown and 0.09 when
        // it is not; the bottom stop always uses skin.shadow as its target.
        float bottomFraction = !showError ? showText ? 0.045F : 0.09F : errorFraction;
        wp0[] fillColors = new wp0[3];
        long bottomColor = v7.M(bottomFraction, color, fillShadow);
        fillColors[0] = new wp0(topColor);
        fillColors[1] = new wp0(color);
        fillColors[2] = new wp0(bottomColor);
        List fill = CollectionsKt.listOf(fillColors);
        // Gradient runs from 12% of the width at the top to 80% of the width at the bottom
        long gradientStart = (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope.c.e() >> 32)) * 0.12F) << 32
                | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
        // Both points split the long from drawScope.c.e() into two floats, high 32 bits first; for
        // the pair 200 and 60 the gradient runs from (24, 0) to (160, 60).
        float endX = Float.intBitsToFloat((int) (drawScope.c.e() >> 32)) * 0.8F;
        float endY = Float.intBitsToFloat((int) (drawScope.c.e() & 0xffffffffL));
        o43 fillBrush = lx4.o(gradientStart,
                (long) Float.floatToRawIntBits(endX) << 32 | Float.floatToRawIntBits(endY) & 0xffffffffL, fill);
        List border;
        // Error border is skin.shadow at 0.55 then wp0.c at 0.18; otherwise wp0.c at 0.24 when
        // pressed or 0.72 when not, then skin.shadow at 0.22 with text or 0.4 without.
        if (showError) {
            wp0[] borderColors = new wp0[2];
            long first = wp0.c(borderShadow, 0.55F);
            borderColors[0] = new wp0(first);
            long second = wp0.c(wp0.c, 0.18F);
            borderColors[1] = new wp0(second);
            border = CollectionsKt.listOf(borderColors);
        } else {
            long first = wp0.c(wp0.c, pressed ? 0.24F : 0.72F);
            wp0 firstColor = new wp0(first);
            float shadowAlpha = showText ? 0.22F : 0.4F;
            wp0[] borderColors = new wp0[2];
            borderColors[0] = firstColor;
            long second = wp0.c(borderShadow, shadowAlpha);
            borderColors[1] = new wp0(second);
            border = CollectionsKt.listOf(borderColors);
        }
        o43 borderBrush = lx4.r(border);
        Lazy lazy = s62.a;
        kl2 material = kl2.Polycarbonate;
        l00 brush = (l00) s62.a.getValue();
        // Without text the stroke width is 1.3 times drawScope.a(), so an a() of 2 gives 2.6; with
        // text it stays 2.
        float widthFactor = showText ? 1.0F : 1.3F;
        jr5 stroke = new jr5(drawScope.a() * widthFactor, 0.0F, 0, 0, 30);
        return drawScope.c(new jz0(outline, fillBrush, pressed, brush, borderBrush, stroke));
    }
}
