/*
 * Draws an eight-by-eight board onto the DrawCanvas passed to invoke: seven inner grid lines each
 * way, then one cell at a time from the layout's list, drawing a piece, a focus ring or a
 * highlight mark. Points and sizes travel as longs that pack two floats, x or width in the high 32
 * bits and y or height in the low 32. The progress value animates the selected and focused pieces.
 */
package unnamed;

import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class BoardDrawer implements Function1 {
    public final GameTheme board;
    public final BoardLayout layout;
    public final float progress;
    public final Set highlighted;

    public BoardDrawer(GameTheme board, BoardLayout layout, float progress, Set highlighted) {
        this.board = board;
        this.layout = layout;
        this.progress = progress;
        this.highlighted = highlighted;
    }

    @Override
    public final Object invoke(Object input) {
        DrawCanvas canvas = (DrawCanvas) input;
        // getClass() fails fast with a NullPointerException when no canvas is passed.
        canvas.getClass();
        // The cell edge is the canvas width (high half of e()) over 8, so an 800-wide canvas gives
        // cells of 100.
        float cell = Float.intBitsToFloat((int) (canvas.e() >> 32)) / 8.0F;
        int step = 1;
        GameTheme theme;
        // Steps 1 to 7 draw only the inner lines: a vertical line at x = step*cell spanning the
        // canvas height, and a horizontal one at y = step*cell spanning its width.
        while (true) {
            theme = this.board;
            if (step >= 8) {
                break;
            }
            long line = theme.line;
            float offset = cell * step;
            long point = (long) Float.floatToRawIntBits(offset) << 32 | Float.floatToRawIntBits(0.0F) & 0xffffffffL;
            float baseY = Float.intBitsToFloat((int) (canvas.e() & 0xffffffffL));
            DrawCanvas.t0(canvas, line, point,
                    (long) Float.floatToRawIntBits(offset) << 32 | Float.floatToRawIntBits(baseY) & 0xffffffffL,
                    1.2F, 0, 496);
            DrawCanvas.t0(canvas, theme.line, (long) Float.floatToRawIntBits(0.0F) << 32 | Float.floatToRawIntBits(offset) & 0xffffffffL,
                    (long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (canvas.e() >> 32))) << 32
                    | Float.floatToRawIntBits(offset) & 0xffffffffL,
                    1.2F, 0, 496);
            step++;
        }
        BoardLayout layoutValue = this.layout;
        Iterable cells = layoutValue.a;
        int focus = layoutValue.c;
        int index = 0;
        for (Object item : cells) {
            int nextIndex = index + 1;
            // Once the running index passes Int.MAX_VALUE it turns negative, and that overflow is
            // reported instead of drawing at a wrong cell.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
            }
            int value = ((Number) item).intValue();
            // Placement is row-major: with cells of 100, index 10 sits in column 2, row 1, centred
            // at (250, 150).
            float cx = (index % 8 + 0.5F) * cell;
            float cy = (index / 8 + 0.5F) * cell;
            long center = (long) Float.floatToRawIntBits(cx) << 32 | Float.floatToRawIntBits(cy) & 0xffffffffL;
            // A non-negative value selects a piece color from theme.players; a negative value
            // draws no piece, only a possible highlight.
            if (value >= 0) {
                boolean selected = layoutValue.d.contains(index);
                float progressValue = this.progress;
                float emphasis = 1.0F;
                // A selected piece squashes horizontally as progress runs: progress 0.25 gives |1
                // - 0.5| = 0.5, progress 0.5 bottoms out at the 0.08 floor, and 1.0 restores full
                // width.
                float shrink = selected ? RangesKt.coerceAtLeast(Math.abs(1.0F - progressValue * 2.0F), 0.08F) : 1.0F;
                List colors;
                // In the first half of the animation a selected piece shows the other player's
                // color, so value must be 0 or 1 here for 1 - value to stay a valid index.
                if (selected && progressValue < 0.5F) {
                    colors = theme.players;
                    value = 1 - value;
                } else {
                    colors = theme.players;
                }
                long color = ((ColorUtil) colors.get(value)).a;
                float baseRadius = cell * 0.4F;
                // The focused cell grows from 0.6 to full radius as progress goes from 0 to 1; at
                // 0.5 the radius is 0.8 of 0.4*cell.
                if (index == focus) {
                    emphasis = progressValue * 0.4F + 0.6F;
                }
                float radius = baseRadius * emphasis;
                int xBits = (int) (center >> 32);
                float x = Float.intBitsToFloat(xBits);
                float inset = radius * shrink;
                int yBits = (int) (center & 0xffffffffL);
                float y = Float.intBitsToFloat(yBits) - radius;
                // The top-left corner sits inset to the left of centre and one radius up, so the
                // oval, diameter*shrink wide and diameter tall, stays centred on the cell.
                long pos = (long) Float.floatToRawIntBits(x - inset) << 32
                        | Float.floatToRawIntBits(y) & 0xffffffffL;
                float diameter = 2.0F * radius;
                long sizeBits = Float.floatToRawIntBits(diameter * shrink);
                canvas.x(color, pos, Float.floatToRawIntBits(diameter) & 0xffffffffL | sizeBits << 32);
                long shadow = ColorUtil.c(ColorUtil.c, 0.16F);
                // A smaller second oval is placed up and to the left of centre, sized 1.2*inset by
                // 0.9*radius.
                float hx = Float.intBitsToFloat(xBits) - 0.6F * inset;
                float hy = Float.intBitsToFloat(yBits) - 0.8F * radius;
                long highlightXBits = Float.floatToRawIntBits(hx);
                canvas.x(shadow, Float.floatToRawIntBits(hy) & 0xffffffffL | highlightXBits << 32,
                        (long) Float.floatToRawIntBits(inset * 1.2F) << 32
                        | Float.floatToRawIntBits(radius * 0.9F) & 0xffffffffL);
                if (index == focus) {
                    DrawCanvas.r0(canvas, ColorUtil.c(theme.highlight, 0.9F), cell * 0.08F, center, null, 120);
                }
            } else {
                // Empty cells get a mark only when their index is in the highlighted set.
                Integer boxed = index;
                if (this.highlighted.contains(boxed)) {
                    DrawCanvas.r0(canvas, ColorUtil.c(theme.highlight, 0.55F), 0.12F * cell, center, null, 120);
                }
            }
            index = nextIndex;
        }
        return Unit.INSTANCE;
    }
}
