/*
 * Draw callback that animates a path from a progress value returned by layoutDirection. It draws
 * the growing path, a short fading highlight segment moving along it, and a dot at the drawing
 * head. Two reused PathHolders receive the extracted segments. Each block that changes the canvas
 * saves state first and restores it in a finally.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.ranges.RangesKt;

public final class PathAnimationDrawer implements Function1 {
    public final Function0 layoutDirection;
    public final PathHolder itemList;
    public final PathMeasurer path;
    public final float size;
    public final BrushFactory brushFactory;
    public final StrokeStyle state;
    public final PathHolder value;
    public final StrokeStyle visible;
    public final Brush2 weight;

    public PathAnimationDrawer(Function0 function0, PathHolder pathHolder, PathMeasurer pathMeasurer, float f, BrushFactory brushFactory, StrokeStyle strokeStyle, PathHolder pathHolder2, StrokeStyle strokeStyle2, Brush2 brush2) {
        this.layoutDirection = function0;
        this.itemList = pathHolder;
        this.path = pathMeasurer;
        this.size = f;
        this.brushFactory = brushFactory;
        this.state = strokeStyle;
        this.value = pathHolder2;
        this.visible = strokeStyle2;
        this.weight = brush2;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        DrawScope2 drawWithContent = (DrawScope2) obj;
        // Progress is clamped to 0..1. The full path is drawn once progress reaches 0.44, with
        // decelerating easing before that.
        float fCoerceIn = RangesKt.coerceIn(((Number) this.layoutDirection.invoke()).floatValue(), 0.0f, 1.0f);
        float fTransform = MotionTokens.decelerateEasing.transform(RangesKt.coerceIn(fCoerceIn / 0.44f, 0.0f, 1.0f));
        PathHolder pathHolder = this.itemList;
        // Cleared first because the same holder is reused on every call.
        pathHolder.reset();
        PathMeasurer pathMeasurer = this.path;
        pathMeasurer.extractPath(0.0f, pathMeasurer.pathMeasure.getLength() * fTransform, pathHolder);
        BindingHolder holder = drawWithContent.getHolder();
        long jSave = holder.save();
        holder.getState().begin();
        try {
            LayerRef innerScope = (LayerRef) holder.layer;
            BindingHolder bindingHolder = (BindingHolder) innerScope.holder;
            float f = this.size;
            // The long from save packs two floats, high 32 bits first. Each is reduced by the 216
            // by 106 extent scaled by size and then halved, which centres that scaled area within
            // the two values.
            float fIntBitsToFloat = Float.intBitsToFloat((int) (bindingHolder.save() >> 32));
            float f2 = fIntBitsToFloat - (216.0f * f);
            float fIntBitsToFloat2 = Float.intBitsToFloat((int) (bindingHolder.save() & 4294967295L));
            float f3 = fIntBitsToFloat2 - (106.0f * f);
            innerScope.translate(f2 / 2.0f, f3 / 2.0f);
            innerScope.scale(0L, f, f);
            DrawScope2.drawPathWithBrush(drawWithContent, pathHolder, this.brushFactory, 0.0f, this.state, 52);
            // The highlight runs for progress strictly between 0.38 and 0.87. Its alpha is 0.52 *
            // sin(pi * t), which peaks at t = 0.5, when progress is 0.625.
            float fCoerceIn2 = RangesKt.coerceIn((fCoerceIn - 0.38f) / 0.49f, 0.0f, 1.0f);
            if (fCoerceIn2 > 0.0f && fCoerceIn2 < 1.0f) {
                PathHolder pathHolder2 = this.value;
                pathHolder2.reset();
                PathMeasurer pathMeasurer2 = this.path;
                float length = pathMeasurer2.pathMeasure.getLength() * fCoerceIn2;
                // Extracts a trailing segment up to 24 units long ending at fraction t; its start
                // is clamped at 0 near the path's beginning.
                pathMeasurer2.extractPath(RangesKt.coerceAtLeast(length - 24.0f, 0.0f), length, pathHolder2);
                DrawScope2.drawPathWithColor(drawWithContent, pathHolder2, Color.withAlpha(Color.base, ((float) Math.sin(fCoerceIn2 * 3.1415927f)) * 0.52f), this.visible, 52);
            }
            // The dot appears only while the path is still growing, at the point the drawn length
            // has reached. Its alpha fades from 0.72 toward 0.
            if (fTransform > 0.0f && fTransform < 1.0f) {
                PathMeasurer pathMeasurer3 = this.path;
                long pointAt = pathMeasurer3.getPointAt(pathMeasurer3.pathMeasure.getLength() * fTransform);
                BindingHolder holder2 = drawWithContent.getHolder();
                long jSave3 = holder2.save();
                holder2.getState().begin();
                try {
                    ((LayerRef) holder2.layer).translate(Float.intBitsToFloat((int) (pointAt >> 32)), Float.intBitsToFloat((int) (pointAt & 4294967295L)));
                    DrawScope2.drawCircleWithBrush(drawWithContent, this.weight, 7.0f, 0L, (1.0f - fTransform) * 0.72f, null, 112);
                } finally {
                    holder2.getState().end();
                    holder2.restore(jSave3);
                }
            }
            Unit unit = Unit.INSTANCE;
            return unit;
        } finally {
            DrawStateUtils.restoreState(holder, jSave);
        }
    }
}
