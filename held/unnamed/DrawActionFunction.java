/*
 * Implements one Function1 type whose variant byte picks one of four jobs, all drawing on colors
 * from the same skin. Variant 0 builds gradients and density-scaled lengths and registers a
 * SkinBodyPainter as a draw-behind action. Variant 1 draws a screen rectangle with outline, glare
 * and two lines, then a wheel with shadow, gradient fill, outline, center button and dot. Variant
 * 2 draws a top and a bottom edge line, and any other variant sets a description. Points and sizes
 * are packed as two floats in one long, with x in the high 32 bits and y in the low 32 bits.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public final class DrawActionFunction implements Function1 {
    public final byte variant;
    public final IpodSkin skin;

    public DrawActionFunction(IpodSkin ipodSkin, byte b) {
        this.variant = b;
        this.skin = ipodSkin;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            // Variant 0 expects a PointerInputHandler2, and getClass null-checks it.
            case 0: {
                PointerInputHandler2 pointerInputHandler2 = (PointerInputHandler2) obj;
                pointerInputHandler2.getClass();
                // sizes and offsets are two floats packed into a long, x in the high 32 bits
                float width = Float.intBitsToFloat((int) (pointerInputHandler2.cacheParams.getSize() >> 32));
                float height = Float.intBitsToFloat((int) (pointerInputHandler2.cacheParams.getSize() & 4294967295L));
                Float zero = Float.valueOf(0.0f);
                Float one = Float.valueOf(1.0f);
                // Body gradient with five color stops at fractions 0, 0.34, 0.62, 0.86 and 1.
                BrushFactory s = Alignment3.verticalGradient(new Pair[]{Strings.pairOf(ActionDispatcher.colorOf(4284244328L), zero), Strings.pairOf(ActionDispatcher.colorOf(4282731088L), Float.valueOf(0.34f)), Strings.pairOf(ActionDispatcher.colorOf(4283454812L), Float.valueOf(0.62f)), Strings.pairOf(ActionDispatcher.colorOf(4285165430L), Float.valueOf(0.86f)), Strings.pairOf(ActionDispatcher.colorOf(4284112742L), one)}, 0.0f, 0.0f, 14);
                // Edge shading: black at 36% alpha at the start, fully transparent from 6% to 94%,
                // and black at 30% alpha at the end, so only the two ends are darkened.
                Pair[] pairArr = new Pair[4];
                long j = Color.BLACK;
                pairArr[0] = Strings.pairOf(Color.withAlpha(j, 0.36f), zero);
                long j2 = Color.TRANSPARENT;
                pairArr[1] = Strings.pairOf(j2, Float.valueOf(0.06f));
                pairArr[2] = Strings.pairOf(j2, Float.valueOf(0.94f));
                pairArr[3] = Strings.pairOf(Color.withAlpha(j, 0.3f), one);
                // The start point is (0, 0) and the end point is (positive infinity, 0), so the
                // shading gradient runs along x only.
                BrushFactory n = Alignment3.linearGradient((Pair[]) Arrays.copyOf(pairArr, 4), ((long) Float.floatToRawIntBits(0.0f) << 32) | (Float.floatToRawIntBits(0.0f) & 4294967295L), ((long) Float.floatToRawIntBits(Float.POSITIVE_INFINITY) << 32) | (Float.floatToRawIntBits(0.0f) & 4294967295L));
                // Each length is a dp value times the density; at density 2, the 34 corner gives
                // 68 px and the 2.2 stroke gives 4.4 px.
                float a2 = pointerInputHandler2.getDensity() * 3.0f;
                float cornerSize = pointerInputHandler2.getDensity() * 34.0f;
                // The same value goes into both halves, so the corner radius is equal in x and y.
                long cornerRadius = ((long) Float.floatToRawIntBits(cornerSize) << 32) | (Float.floatToRawIntBits(cornerSize) & 4294967295L);
                float strokeWidth = pointerInputHandler2.getDensity() * 2.2f;
                float a3 = pointerInputHandler2.getDensity() * 16.0f;
                return pointerInputHandler2.onDrawBehind(new SkinBodyPainter(s, n, height, a3, a2, width, this.skin, cornerRadius, strokeWidth));
            }
            case 1: {
                // Variant 1 places the screen at 13% of the width and 12% of the height, sized 74%
                // by 32%; a 200 by 400 area gives origin (26, 48) and size 148 by 128.
                DrawScope2 drawScope2 = (DrawScope2) obj;
                float left = Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.13f;
                float top = Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.12f;
                long j7 = ((long) Float.floatToRawIntBits(left) << 32) | (Float.floatToRawIntBits(top) & 4294967295L);
                float screenWidth = Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.74f;
                float screenHeight = Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.32f;
                long j8 = ((long) Float.floatToRawIntBits(screenWidth) << 32) | (Float.floatToRawIntBits(screenHeight) & 4294967295L);
                IpodSkin ipodSkin2 = this.skin;
                long screenColor = ipodSkin2.screenColor;
                float radius = drawScope2.toPx(2.0f);
                // First a filled rounded rectangle, then the same rectangle outlined with a 0.6
                // stroke at 45% alpha, so the outline sits on top of the fill.
                DrawScope2.drawRoundRect(drawScope2, screenColor, j7, j8, ((long) Float.floatToRawIntBits(radius) << 32) | (Float.floatToRawIntBits(radius) & 4294967295L), null, 240);
                long outlineColor = ipodSkin2.outlineColor;
                long outline = Color.withAlpha(outlineColor, 0.45f);
                float radius2 = drawScope2.toPx(2.0f);
                DrawScope2.drawRoundRect(drawScope2, outline, j7, j8, ((long) Float.floatToRawIntBits(radius2) << 32) | (Float.floatToRawIntBits(radius2) & 4294967295L), new Stroke(drawScope2.toPx(0.6f), 0.0f, 0, 0, 30), 224);
                // heightBits and widthBits are the raw float bits of the screen size, reused below
                // for glare and line positions.
                int heightBits = (int) (j8 & 4294967295L);
                float glareHeight = Float.intBitsToFloat(heightBits) * 0.17f;
                long glare = Color.withAlpha(ipodSkin2.glareColor, 0.75f);
                int widthBits = (int) (j8 >> 32);
                float intBitsToFloat6 = Float.intBitsToFloat(widthBits) * 0.09f;
                float intBitsToFloat7 = Float.intBitsToFloat(heightBits) * 0.18f;
                // The glare starts 9% across and 18% down inside the screen; it is 82% of the
                // screen width and 17% of its height, so with a 148 by 128 screen it is about 121
                // by 22.
                DrawScope2.drawRect(drawScope2, glare, DelayValue.add(j7, ((long) Float.floatToRawIntBits(intBitsToFloat6) << 32) | (Float.floatToRawIntBits(intBitsToFloat7) & 4294967295L)), ((long) Float.floatToRawIntBits(Float.intBitsToFloat(widthBits) * 0.82f) << 32) | (Float.floatToRawIntBits(glareHeight) & 4294967295L), 120);
                // Two lines at 53% and 73% of the screen height (0.53 plus 0.2 per step), each
                // running from 10% to 70% of the screen width, offset by the screen origin.
                for (int i2 = 0; i2 < 2; i2++) {
                    long lineColor = Color.withAlpha(ipodSkin2.lineColor, 0.42f);
                    float lineStartX = Float.intBitsToFloat(widthBits) * 0.1f;
                    float fullHeight = Float.intBitsToFloat(heightBits);
                    float relative = i2 * 0.2f + 0.53f;
                    long lineStart = DelayValue.add(j7, (Float.floatToRawIntBits(fullHeight * relative) & 4294967295L) | ((long) Float.floatToRawIntBits(lineStartX) << 32));
                    float lineEndX = Float.intBitsToFloat(widthBits) * 0.7f;
                    float lineY = Float.intBitsToFloat(heightBits) * relative;
                    DrawScope2.drawLine(drawScope2, lineColor, lineStart, DelayValue.add(j7, (Float.floatToRawIntBits(lineY) & 4294967295L) | ((long) Float.floatToRawIntBits(lineEndX) << 32)), drawScope2.toPx(0.65f), 0, 496);
                }
                // The wheel center is at half the width and 71% of the height, and the radius is
                // 31% of the width; a 200-wide area gives radius 62 centered at x 100.
                float intBitsToFloat8 = Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.5f;
                float intBitsToFloat9 = Float.intBitsToFloat((int) (drawScope2.getSize() & 4294967295L)) * 0.71f;
                long j9 = ((long) Float.floatToRawIntBits(intBitsToFloat8) << 32) | (Float.floatToRawIntBits(intBitsToFloat9) & 4294967295L);
                float intBitsToFloat10 = Float.intBitsToFloat((int) (drawScope2.getSize() >> 32)) * 0.31f;
                long shadowColor = Color.withAlpha(outlineColor, 0.22f);
                float shadowRadius = drawScope2.toPx(0.6f) + intBitsToFloat10;
                float shadowOffset = drawScope2.toPx(0.7f);
                // The shadow is slightly larger than the wheel and shifted down by 0.7 converted
                // to px; it is drawn first so the wheel covers all but its rim.
                DrawScope2.drawCircle(drawScope2, shadowColor, shadowRadius, DelayValue.add(j9, (Float.floatToRawIntBits(shadowOffset) & 4294967295L) | ((long) Float.floatToRawIntBits(0.0f) << 32)), null, 120);
                Color[] colors = new Color[2];
                colors[0] = new Color(ipodSkin2.wheelStartColor);
                colors[1] = new Color(ipodSkin2.wheelEndColor);
                List listOf = CollectionsKt.listOf(colors);
                // The wheel fill uses a brush built from the skin's start and end wheel colors.
                DrawScope2.drawCircleWithBrush(drawScope2, new BrushFactory(listOf, null, 0L, 9187343241974906880L), intBitsToFloat10, j9, 0.0f, null, 120);
                // A thin outline at 24% alpha is drawn over the filled wheel.
                DrawScope2.drawCircle(drawScope2, Color.withAlpha(outlineColor, 0.24f), intBitsToFloat10, j9, new Stroke(drawScope2.toPx(0.5f), 0.0f, 0, 0, 30), 104);
                // The center button is 37% of the wheel radius.
                DrawScope2.drawCircle(drawScope2, ipodSkin2.buttonColor, intBitsToFloat10 * 0.37f, j9, null, 120);
                // The dot is 4% of the radius and sits 70% of the radius above the center, because
                // the y offset is negative.
                DrawScope2.drawCircle(drawScope2, Color.withAlpha(ipodSkin2.dotColor, 0.4f), 0.04f * intBitsToFloat10, DelayValue.add(j9, ((long) Float.floatToRawIntBits(0.0f) << 32) | (Float.floatToRawIntBits(-intBitsToFloat10 * 0.7f) & 4294967295L)), null, 120);
                return Unit.INSTANCE;
            }
            case 2: {
                // Variant 2 draws a line along the top edge from (0, 0) to (width, 0), then one
                // along the bottom edge from (0, height) to (width, height).
                DrawScope2 drawScope22 = (DrawScope2) obj;
                DrawScope2.drawLine(drawScope22, Color.withAlpha(this.skin.outlineColor, 0.2f), 0L, ((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (drawScope22.getSize() >> 32))) << 32) | (Float.floatToRawIntBits(0.0f) & 4294967295L), drawScope22.toPx(1.0f), 0, 496);
                long bottomColor = Color.withAlpha(this.skin.wheelStartColor, 0.28f);
                float bottom = Float.intBitsToFloat((int) (drawScope22.getSize() & 4294967295L));
                long bottomStart = ((long) Float.floatToRawIntBits(0.0f) << 32) | (Float.floatToRawIntBits(bottom) & 4294967295L);
                float fullWidth = Float.intBitsToFloat((int) (drawScope22.getSize() >> 32));
                float fullHeight = Float.intBitsToFloat((int) (drawScope22.getSize() & 4294967295L));
                DrawScope2.drawLine(drawScope22, bottomColor, bottomStart, ((long) Float.floatToRawIntBits(fullWidth) << 32) | (Float.floatToRawIntBits(fullHeight) & 4294967295L), drawScope22.toPx(0.5f), 0, 496);
                return Unit.INSTANCE;
            }
            default: {
                // Any other variant expects a MessageBuilder and sets its description to the skin
                // name followed by " finish".
                MessageBuilder messageBuilder = (MessageBuilder) obj;
                messageBuilder.getClass();
                MessageTemplates.setDescription(messageBuilder, this.skin.name + " finish");
                return Unit.INSTANCE;
            }
        }
    }
}
