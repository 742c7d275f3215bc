/*
 * Draws layers around the scope's content in a fixed order. The first brush rectangle is drawn
 * before drawContent, so it lies beneath the content. The second and third brush rectangles and a
 * translucent shadow rectangle come after it, on top. Each brush call passes 0L twice and
 * strokeWidth packed into both halves, and only the third adds pathStyle.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressDrawer implements Function1 {
    public final Backdrop brush;
    public final float strokeWidth;
    public final Backdrop secondBrush;
    public final Backdrop thirdBrush;
    public final StrokeStyle pathStyle;
    public final ThemeColors shapeState;
    public final float cornerRadius;
    public final long startOffset;
    public final long endOffset;
    public final StrokeStyle arcStyle;

    public ProgressDrawer(
            final Backdrop brush,
            final float strokeWidth,
            final Backdrop secondBrush,
            final Backdrop thirdBrush,
            final StrokeStyle pathStyle,
            final ThemeColors shapeState,
            final float cornerRadius,
            final long startOffset,
            final long endOffset,
            final StrokeStyle arcStyle) {
        super();
        this.brush = brush;
        this.strokeWidth = strokeWidth;
        this.secondBrush = secondBrush;
        this.thirdBrush = thirdBrush;
        this.pathStyle = pathStyle;
        this.shapeState = shapeState;
        this.cornerRadius = cornerRadius;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.arcStyle = arcStyle;
    }

    @Override
    public final Object invoke(final Object o) {
        final DrawScope drawScope = (DrawScope)o;
        // getClass() throws on a null scope before anything is drawn.
        drawScope.getClass();
        final float strokeWidth = this.strokeWidth;
        // Both halves of the packed value carry the same float.
        DrawCanvas.drawBrushRect(drawScope, this.brush, 0L, 0L, ((long)Float.floatToRawIntBits(strokeWidth) << 32) | (Float.floatToRawIntBits(strokeWidth) & 0xFFFFFFFFL), null, 246);
        drawScope.drawContent();
        DrawCanvas.drawBrushRect(drawScope, this.secondBrush, 0L, 0L, ((long)Float.floatToRawIntBits(strokeWidth) << 32) | (Float.floatToRawIntBits(strokeWidth) & 0xFFFFFFFFL), null, 246);
        DrawCanvas.drawBrushRect(drawScope, this.thirdBrush, 0L, 0L, ((long)Float.floatToRawIntBits(strokeWidth) << 32) | (Float.floatToRawIntBits(strokeWidth) & 0xFFFFFFFFL), this.pathStyle, 214);
        // The shadow keeps shapeState.shadow's color with alpha set to 0.14, so opaque black
        // becomes black at 14 percent alpha.
        final long shadowColor = ColorUtil.withAlpha(this.shapeState.shadow, 0.14f);
        final float cornerRadius = this.cornerRadius;
        // cornerRadius is packed into both halves in the same way as strokeWidth, and startOffset
        // and endOffset pass through unchanged.
        DrawCanvas.drawColorRect(drawScope, shadowColor, ((long)Float.floatToRawIntBits(cornerRadius) << 32) | (Float.floatToRawIntBits(cornerRadius) & 0xFFFFFFFFL), this.startOffset, this.endOffset, this.arcStyle, 224);
        return Unit.INSTANCE;
    }
}
