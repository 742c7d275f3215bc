/*
 * Maps an animated float from source onto one of three outputs chosen by mode: layer properties, a
 * packed value, or scale with fade.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.math.MathKt;
import kotlin.ranges.RangesKt;

public final class StyleApplier implements Function1 {
    public final byte mode;
    public final AnimatableValue source;

    public StyleApplier(AnimatableValue source, byte mode) {
        this.mode = mode;
        this.source = source;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.mode) {
            case 0:
                LayoutParamsSink target = (LayoutParamsSink) value;
                AnimatableValue current = this.source;
                target.setProgress(((Number) current.getValue()).floatValue());
                // Elevation is 14 multiplied by the sink's density, independent of the animated
                // value.
                target.setElevation(target.density.getDensity() * 14.0f);
                return Unit.INSTANCE;
            case 1:
                long rounded = MathKt.roundToInt(((Number) this.source.getValue()).floatValue());
                // the rounded value goes into the upper 32 bits
                return new Packed(rounded << 32);
            default:
                LayoutParamsSink scope = (LayoutParamsSink) value;
                AnimatableValue animated = this.source;
                scope.setScaleX(((Number) animated.getValue()).floatValue());
                scope.setScaleY(((Number) animated.getValue()).floatValue());
                // Opacity ramps from 0 at 0.94 to 1 at 1.0; 0.97 gives 0.5, and values outside
                // that range are clamped.
                scope.setOpacity(RangesKt.coerceIn((((Number) animated.getValue()).floatValue() - 0.94f) / 0.06f, 0.0f, 1.0f));
                scope.setOrigin(Updater.origin(0.5f, 0.2f));
                return Unit.INSTANCE;
        }
    }
}
