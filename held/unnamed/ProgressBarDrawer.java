/*
 * Paints layers in order into the scope it receives, so each later layer draws over the earlier
 * ones. Every inner round-rect is inset by the padding and stroke widths, and its corner radius is
 * reduced by the same amounts so it follows the frame. Offsets, sizes and radii are longs holding
 * two floats' raw bits, one in the high 32 bits and one in the low 32.
 */
package unnamed;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

// Draws a framed progress bar: the two base brushes, a shaded edge, the frame, a gradient rim and a gloss line
public final class ProgressBarDrawer implements Function1 {
    public final BrushFactory trackBrush;
    public final BrushFactory indicatorBrush;
    public final float width;
    public final float height;
    public final float strokePadding;
    public final float cornerRadius;
    public final IpodSkin shape;
    public final long animationState;
    public final float strokeWidth;

    public ProgressBarDrawer(BrushFactory trackBrush, BrushFactory indicatorBrush, float width, float height, float strokePadding, float cornerRadius, IpodSkin shape, long animationState, float strokeWidth) {
        this.trackBrush = trackBrush;
        this.indicatorBrush = indicatorBrush;
        this.width = width;
        this.height = height;
        this.strokePadding = strokePadding;
        this.cornerRadius = cornerRadius;
        this.shape = shape;
        this.animationState = animationState;
        this.strokeWidth = strokeWidth;
    }

    public final Object invoke(Object target) {
        av2 scope = (av2) target;
        // Invoking with null throws a NullPointerException here.
        scope.getClass();
        DrawScope2.drawRect(scope, this.trackBrush, 0L, 0L, 0.0F, null, 126);
        DrawScope2.drawRect(scope, this.indicatorBrush, 0L, 0L, 0.0F, null, 126);
        scope.b();
        // Each stop pairs a color with a position from 0 to 1. The shade uses 0, 0.55, 0.8 and 1,
        // and the rim uses 0, 0.45, 0.7 and 1.
        Pair[] rimStops = new Pair[4];
        Pair[] shadeStops = new Pair[4];
        Float stopStart = 0.0F;
        shadeStops[0] = Strings.pairOf(wp0.f, stopStart);
        Float shadeMiddle = 0.55F;
        long baseColor = wp0.c;
        shadeStops[1] = Strings.pairOf(wp0.c(baseColor, 0.38F), shadeMiddle);
        Float shadeLate = 0.8F;
        shadeStops[2] = Strings.pairOf(wp0.c(baseColor, 0.66F), shadeLate);
        Float stopEnd = 1.0F;
        shadeStops[3] = Strings.pairOf(ActionDispatcher.color(4288520872L), stopEnd);
        float width = this.width;
        float height = this.height;
        float strokePadding = this.strokePadding;
        // The shade gradient spans height units and ends strokePadding before width. For example,
        // with width 200, height 20 and padding 2, it runs from 178 to 198.
        float shadeStart = width - height - strokePadding;
        BrushFactory shadeBrush = Alignment3.horizontalGradient(shadeStops, shadeStart, width - strokePadding, 8);
        long zeroBits = Float.floatToRawIntBits(0.0F);
        int shadeStartBits = Float.floatToRawIntBits(shadeStart);
        float cornerRadius = this.cornerRadius;
        int cornerRadiusBits = Float.floatToRawIntBits(cornerRadius);
        // The offset packs 0 high and shadeStart low. The size packs cornerRadius high and height
        // low.
        DrawScope2.drawRect(scope, shadeBrush, zeroBits << 32 | shadeStartBits & 4294967295L,
                Float.floatToRawIntBits(height) & 4294967295L | (long) cornerRadiusBits << 32, 0.0F, null, 120);
        long frameColor = this.shape.frameColor;
        // The frame size packs cornerRadius high and width low. The rim and gloss sizes below
        // shrink both of these halves.
        long frameSize = Float.floatToRawIntBits(width) & 4294967295L | (long) Float.floatToRawIntBits(cornerRadius) << 32;
        float doublePadding = strokePadding * 2.0F;
        // The frame stroke is twice strokePadding wide, and the inner layers' insets are measured
        // against it.
        StrokeStyle frameStroke = new StrokeStyle(doublePadding, 0.0F, 0, 0, 30);
        long animationState = this.animationState;
        // animationState is passed unchanged as the frame's packed corner radius.
        DrawScope2.drawRoundRect(scope, frameColor, 0L, frameSize, animationState, frameStroke, 226);
        rimStops[0] = Strings.pairOf(baseColor, stopStart);
        Float rimMiddle = 0.45F;
        rimStops[1] = Strings.pairOf(ActionDispatcher.color(4291678678L), rimMiddle);
        Float rimLate = 0.7F;
        rimStops[2] = Strings.pairOf(ActionDispatcher.color(4285296758L), rimLate);
        rimStops[3] = Strings.pairOf(ActionDispatcher.color(4290363076L), stopEnd);
        // The rim gradient runs from the packed point (cornerRadius, 0) to (0, width), high half
        // first.
        BrushFactory rimBrush = Alignment3.linearGradient(rimStops, (long) Float.floatToRawIntBits(cornerRadius) << 32 | Float.floatToRawIntBits(0.0F) & 4294967295L,
                (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(width) & 4294967295L);
        float strokeWidth = this.strokeWidth;
        // The inset is half the rim stroke plus the padding, so each size half shrinks by twice
        // rimInset. For example, padding 2 and strokeWidth 4 give an inset of 4, and each half
        // loses 8.
        float rimInset = strokeWidth / 2.0F + strokePadding;
        long rimOffset = (long) Float.floatToRawIntBits(rimInset) << 32 | Float.floatToRawIntBits(rimInset) & 4294967295L;
        long rimSize = (long) Float.floatToRawIntBits(cornerRadius - doublePadding - strokeWidth) << 32 | Float.floatToRawIntBits(width - doublePadding - strokeWidth) & 4294967295L;
        // The high half of animationState is the frame's corner radius
        int frameRadiusBits = (int) (animationState >> 32);
        // The rim's corner radius is the frame's radius less the padding, matching the inset of
        // the rim's outer edge.
        float rimRadius = Float.intBitsToFloat(frameRadiusBits) - strokePadding;
        DrawScope2.drawRoundRect(scope, rimBrush, rimOffset, rimSize, (long) Float.floatToRawIntBits(rimRadius) << 32 | Float.floatToRawIntBits(rimRadius) & 4294967295L,
                new StrokeStyle(strokeWidth, 0.0F, 0, 0, 30), 208);
        long glossColor = wp0.c(wp0.b, 0.3F);
        // The gloss sits a full stroke inside the padding. For example, padding 2 and strokeWidth
        // 4 give an inset of 6, each size half loses 12, and the radius is the frame radius minus
        // 6.
        float glossInset = strokePadding + strokeWidth;
        long glossOffset = (long) Float.floatToRawIntBits(glossInset) << 32 | Float.floatToRawIntBits(glossInset) & 4294967295L;
        float glossShrink = glossInset * 2.0F;
        long glossSize = (long) Float.floatToRawIntBits(cornerRadius - glossShrink) << 32 | Float.floatToRawIntBits(width - glossShrink) & 4294967295L;
        float glossRadius = Float.intBitsToFloat(frameRadiusBits) - strokePadding - strokeWidth;
        DrawScope2.drawRoundRect(scope, glossColor, glossOffset, glossSize, (long) Float.floatToRawIntBits(glossRadius) << 32 | Float.floatToRawIntBits(glossRadius) & 4294967295L,
                new StrokeStyle(scope.e0(0.8F), 0.0F, 0, 0, 30), 224);
        return Unit.INSTANCE;
    }
}
