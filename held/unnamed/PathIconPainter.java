/*
 * Builds cached draw operations for two drawings, chosen by kind. Each branch computes brushes,
 * colors and geometry once from the DrawCacheScope and hands them to a draw lambda through
 * scope.drawWith. Kind 0 prepares three radial glows sized from the drawing area. Any other kind
 * builds a fixed curved path, measures it with a PathMeasure, and prepares a gradient, two stroke
 * styles and a glow brush for PathAnimationDrawer. Both branches switch palettes on whether the
 * style's background luminance is below 0.3, and pass colorProvider on to the lambda without
 * calling it.
 */
package unnamed;

import android.graphics.Path;
import android.graphics.PathMeasure;

import java.util.List;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class PathIconPainter implements Function1 {
    public final byte kind;
    public final ThemeColors style;
    public final Function0 colorProvider;

    public PathIconPainter(final ThemeColors style, final Function0 colorProvider, final byte kind) {
        super();
        this.kind = kind;
        this.style = style;
        this.colorProvider = colorProvider;
    }

    @Override
    public final Object invoke(final Object o) {
        final byte kind = this.kind;
        switch (kind) {
            case 0: {
                final DrawCacheScope scope = (DrawCacheScope)o;
                scope.getClass();
                // On a dark background each glow takes the lower of its two alphas, for example
                // 0.15 instead of 0.24 for the first.
                final boolean dark = ActionDispatcher.luminance(this.style.background) < 0.3f;
                // The float in the high 32 bits of the packed size, times 0.78, becomes the radius
                // shared by all three glows; a value of 200 there gives 156.
                final float radius = Float.intBitsToFloat((int)(scope.drawContext.packedSize() >> 32)) * 0.78f;
                final long firstColor = ActionDispatcher.fromArgb(4287806189L);
                float firstAlpha;
                if (dark) {
                    firstAlpha = 0.15f;
                }
                else {
                    firstAlpha = 0.24f;
                }
                final Brush2 firstGlow = ButtonComposable.radialGlow(firstColor, radius, firstAlpha);
                final long secondColor = ActionDispatcher.fromArgb(4291143912L);
                float secondAlpha;
                if (dark) {
                    secondAlpha = 0.13f;
                }
                else {
                    secondAlpha = 0.2f;
                }
                final Brush2 secondGlow = ButtonComposable.radialGlow(secondColor, radius, secondAlpha);
                final long thirdColor = ActionDispatcher.fromArgb(4293437885L);
                float thirdAlpha;
                if (dark) {
                    thirdAlpha = 0.11f;
                }
                else {
                    thirdAlpha = 0.17f;
                }
                return scope.drawWith(new ArcDrawLambda(this.colorProvider, firstGlow, radius, secondGlow, ButtonComposable.radialGlow(thirdColor, radius, thirdAlpha)));
            }
            default: {
                final DrawCacheScope scope = (DrawCacheScope)o;
                scope.getClass();
                // The path is one open stroke from (24, 79) through twenty cubic segments. Its
                // coordinates, control points included, lie between 23 and 193 in x and between 8
                // and 91 in y.
                final PathHolder pathHolder = PathFactory.create();
                final Path path = pathHolder.path;
                path.moveTo(24.0f, 79.0f);
                pathHolder.cubicTo(29.0f, 63.0f, 34.0f, 48.0f, 39.0f, 29.0f);
                pathHolder.cubicTo(43.0f, 11.0f, 37.0f, 8.0f, 31.0f, 20.0f);
                pathHolder.cubicTo(23.0f, 37.0f, 23.0f, 59.0f, 24.0f, 78.0f);
                pathHolder.cubicTo(30.0f, 59.0f, 37.0f, 52.0f, 44.0f, 54.0f);
                pathHolder.cubicTo(56.0f, 57.0f, 40.0f, 82.0f, 50.0f, 82.0f);
                pathHolder.cubicTo(57.0f, 82.0f, 61.0f, 72.0f, 67.0f, 65.0f);
                pathHolder.cubicTo(76.0f, 65.0f, 84.0f, 58.0f, 80.0f, 53.0f);
                pathHolder.cubicTo(75.0f, 49.0f, 65.0f, 53.0f, 62.0f, 66.0f);
                pathHolder.cubicTo(56.0f, 86.0f, 73.0f, 91.0f, 89.0f, 70.0f);
                pathHolder.cubicTo(103.0f, 46.0f, 111.0f, 16.0f, 103.0f, 14.0f);
                pathHolder.cubicTo(91.0f, 12.0f, 80.0f, 79.0f, 94.0f, 83.0f);
                pathHolder.cubicTo(102.0f, 86.0f, 111.0f, 76.0f, 119.0f, 65.0f);
                pathHolder.cubicTo(131.0f, 44.0f, 139.0f, 14.0f, 130.0f, 12.0f);
                pathHolder.cubicTo(118.0f, 10.0f, 111.0f, 77.0f, 123.0f, 83.0f);
                pathHolder.cubicTo(131.0f, 87.0f, 140.0f, 76.0f, 148.0f, 64.0f);
                pathHolder.cubicTo(153.0f, 54.0f, 165.0f, 52.0f, 171.0f, 58.0f);
                pathHolder.cubicTo(179.0f, 68.0f, 167.0f, 84.0f, 157.0f, 85.0f);
                pathHolder.cubicTo(146.0f, 87.0f, 142.0f, 77.0f, 147.0f, 64.0f);
                pathHolder.cubicTo(153.0f, 51.0f, 166.0f, 51.0f, 171.0f, 59.0f);
                pathHolder.cubicTo(176.0f, 66.0f, 185.0f, 71.0f, 193.0f, 64.0f);
                final PathMeasure pathMeasure = new PathMeasure();
                final PathMeasurer pathMeasurer = new PathMeasurer(pathMeasure);
                // forceClosed is false, so the measured length follows the open curve with no
                // closing segment back to (24, 79).
                pathMeasure.setPath(path, false);
                // Both holders start empty and are handed to PathAnimationDrawer together with the
                // measurer.
                final PathHolder firstPath = PathFactory.create();
                final PathHolder secondPath = PathFactory.create();
                // This scale factor fits a 216 by 106 box into the drawing area by taking the
                // smaller of the high-half float over 216 and the low-half float over 106. For
                // example, halves of 432 and 159 give min(2.0, 1.5) = 1.5.
                final float min = Math.min(Float.intBitsToFloat((int)(scope.drawContext.packedSize() >> 32)) / 216.0f, Float.intBitsToFloat((int)(scope.drawContext.packedSize() & 0xFFFFFFFFL)) / 106.0f);
                final boolean dark = ActionDispatcher.luminance(this.style.background) < 0.3f;
                final long firstColor = ActionDispatcher.fromArgb(dark ? 4289448434L : 4282937255L);
                final long secondColor = ActionDispatcher.fromArgb(dark ? 4291869679L : 4286473639L);
                final long thirdColor = ActionDispatcher.fromArgb(dark ? 4293309902L : 4289160070L);
                final long progress = this.style.progress;
                final List<ColorUtil> listOf = CollectionsKt.listOf(new ColorUtil[] { new ColorUtil(firstColor), new ColorUtil(secondColor), new ColorUtil(thirdColor), new ColorUtil(progress) });
                // The gradient endpoints are packed with x in the high 32 bits and y in the low,
                // running from (24, 28) to (193, 74). It spans the three palette colors followed
                // by the style's progress color.
                final Backdrop gradient = Alignment3.linearGradient(((long)Float.floatToRawIntBits(24.0f) << 32) | (Float.floatToRawIntBits(28.0f) & 0xFFFFFFFFL), ((long)Float.floatToRawIntBits(193.0f) << 32) | (0xFFFFFFFFL & Float.floatToRawIntBits(74.0f)), listOf);
                // The two strokes differ only in width, 3.25 against 1.5.
                final StrokeStyle strokeStyle = new StrokeStyle(3.25f, 0.0f, 1, 1, 18);
                final StrokeStyle strokeStyle2 = new StrokeStyle(1.5f, 0.0f, 1, 1, 18);
                final long baseColor = ColorUtil.baseColor;
                // The stops fade the base color from alpha 0.8 at position 0 to 0.36 at 0.18,
                // ending at endColor at position 1.
                final Pair[] stops = { StringBuilders.pairOf(ColorUtil.withAlpha(baseColor, 0.8f), 0.0f), StringBuilders.pairOf(ColorUtil.withAlpha(baseColor, 0.36f), 0.18f), StringBuilders.pairOf(ColorUtil.endColor, 1.0f) };
                final Brush2 glowBrush = Alignment3.stopsBrush(stops, 7.0f);
                return scope.drawWith(new PathAnimationDrawer(this.colorProvider, firstPath, pathMeasurer, min, gradient, strokeStyle, secondPath, strokeStyle2, glowBrush));
            }
        }
    }
}
