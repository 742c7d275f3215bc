/*
 * Keeps a slider's state: the value in rawValue, a track position in position, and pending
 * movement in velocity. dragBy moves the position, snaps it between bounds taken from the offset
 * counters and maps it back into valueRange. It then reports the result through onValueChange, or
 * stores it with setValue when no listener is set. fraction gives the stored value as a 0-to-1
 * share of the range. Each division guards a zero span by using 0 instead.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.ranges.ClosedFloatingPointRange;
import kotlin.ranges.RangesKt;

public final class ValueSliderState {
    public boolean isDragging;
    public final ClosedFloatingPointRange valueRange;
    /**
     * Holds the value in range units, and dragBy compares against it to skip unchanged results.
     */
    public final TickCounter rawValue;
    public final boolean snapToSteps;
    public final float[] stepPoints;
    public final CounterState offsetA;
    public final CounterState offsetB;
    public final CounterState offsetC;
    public final CounterState offsetD;
    public final LayoutOrientation orientation;
    public final ParcelableMutableState pressed;
    public final DispatchingThunk gestureHandler;
    public Function1 onValueChange;
    public final TickCounter position;
    public final TickCounter velocity;
    public final StatusHolder dragHandler;
    public final MutationGuard flingTracker;

    public ValueSliderState(float f, ClosedFloatingPointRange closedFloatingPointRange) {
        this.valueRange = closedFloatingPointRange;
        this.rawValue = new TickCounter(f);
        this.snapToSteps = true;
        this.stepPoints = new float[0];
        this.offsetA = new CounterState(0);
        this.offsetB = new CounterState(0);
        this.offsetC = new CounterState(0);
        this.offsetD = new CounterState(0);
        this.orientation = LayoutOrientation.Horizontal;
        this.pressed = StateFactory.mutableStateOf(Boolean.FALSE);
        this.gestureHandler = new DispatchingThunk((byte) 12, this);
        float start = ((Number) closedFloatingPointRange.getStart()).floatValue();
        float span = ((Number) closedFloatingPointRange.getEndInclusive()).floatValue() - start;
        // A zero-width range gives fraction 0 instead of a division by zero, and the clamped
        // fraction is passed to lerp with both ends 0.
        this.position = new TickCounter(InterpolationKt.lerp(0.0f, 0.0f, RangesKt.coerceIn(span == 0.0f ? 0.0f : (f - start) / span, 0.0f, 1.0f)));
        this.velocity = new TickCounter(0.0f);
        this.dragHandler = new StatusHolder(this);
        this.flingTracker = new MutationGuard();
    }

    /**
     * Moves the position by f plus any pending velocity, then snaps and converts the result.
     * Velocity is reset to 0 on every call.
     */
    public final void dragBy(float f) {
        float max;
        float min;
        if (this.orientation == LayoutOrientation.Vertical) {
            max = Math.max(this.offsetB.get() - (this.offsetD.get() / 2.0f), 0.0f);
            min = Math.min(this.offsetD.get() / 2.0f, max);
        } else {
            // The bounds lie half of offsetC in from each end of offsetA: with offsetA 300 and
            // offsetC 20, min is 10 and max is 290. Max is floored at 0 and min is capped at max,
            // so min never exceeds max.
            max = Math.max(this.offsetA.get() - (this.offsetC.get() / 2.0f), 0.0f);
            min = Math.min(this.offsetC.get() / 2.0f, max);
        }
        TickCounter tickCounter = this.position;
        float f2 = tickCounter.get() + f;
        TickCounter tickCounter2 = this.velocity;
        tickCounter.set(tickCounter2.get() + f2);
        tickCounter2.set(0.0f);
        float snap = Slider.snap(tickCounter.get(), this.stepPoints, min, max);
        ClosedFloatingPointRange closedFloatingPointRange = this.valueRange;
        float start = ((Number) closedFloatingPointRange.getStart()).floatValue();
        float end = ((Number) closedFloatingPointRange.getEndInclusive()).floatValue();
        float span = max - min;
        // Converts the snapped position to the range: with min 10, max 290 and a snap of 150, the
        // fraction is 140 / 280 = 0.5. Equal min and max give fraction 0.
        float lerp = InterpolationKt.lerp(start, end, RangesKt.coerceIn(span == 0.0f ? 0.0f : (snap - min) / span, 0.0f, 1.0f));
        // An unchanged value fires no callback and stores nothing.
        if (lerp == this.rawValue.get()) {
            return;
        }
        Function1 function1 = this.onValueChange;
        // With a listener set, the value is only reported, and rawValue changes only if the
        // listener stores it.
        if (function1 != null) {
            function1.invoke(Float.valueOf(lerp));
        } else {
            setValue(lerp);
        }
    }

    public final float fraction() {
        ClosedFloatingPointRange closedFloatingPointRange = this.valueRange;
        float start = ((Number) closedFloatingPointRange.getStart()).floatValue();
        float end = ((Number) closedFloatingPointRange.getEndInclusive()).floatValue();
        // The stored value is clamped first, so a value outside the range reads as 0 or 1. For a
        // range of 0 to 200, 50 gives 0.25 and 250 gives 1.
        float coerced = RangesKt.coerceIn(this.rawValue.get(), ((Number) closedFloatingPointRange.getStart()).floatValue(), ((Number) closedFloatingPointRange.getEndInclusive()).floatValue());
        float span = end - start;
        return RangesKt.coerceIn(span == 0.0f ? 0.0f : (coerced - start) / span, 0.0f, 1.0f);
    }

    public final void setValue(float f) {
        if (this.snapToSteps) {
            ClosedFloatingPointRange closedFloatingPointRange = this.valueRange;
            // snapToSteps is set true in the constructor, so each value is clamped to the range
            // and snapped against stepPoints before it is stored.
            f = Slider.snap(RangesKt.coerceIn(f, ((Number) closedFloatingPointRange.getStart()).floatValue(), ((Number) closedFloatingPointRange.getEndInclusive()).floatValue()), this.stepPoints, ((Number) closedFloatingPointRange.getStart()).floatValue(), ((Number) closedFloatingPointRange.getEndInclusive()).floatValue());
        }
        this.rawValue.set(f);
    }
}
