/*
 * A graphics-layer block that reads one float from a State and writes layer properties, with the
 * properties chosen by mode. The modes cover rotation with a shadow, plain fades, a lift with a
 * fade, faces of a flip that use updateRingProgress, a fade combined with a scale, and a uniform
 * scale as the default. It reads the State each time it is invoked, so it follows the current
 * value.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class AnimationStep implements Function1 {

    public final byte mode;
    public final androidx.compose.runtime.State value;

    public AnimationStep(androidx.compose.runtime.State mutableState, byte mode) {
        this.mode = mode;
        this.value = mutableState;
    }

    @Override
    public final Object invoke(Object drawParams) {
        androidx.compose.ui.graphics.GraphicsLayerScope layoutParamsSink = (androidx.compose.ui.graphics.GraphicsLayerScope) drawParams;
        float zero = 0.0f;
        float one = 1.0f;
        switch (this.mode) {
            case 0:
                layoutParamsSink.getClass();
                layoutParamsSink.setRotationZ(((Number) this.value.getValue()).floatValue());
                // The shadow elevation is 12 times the layer density, independent of the animated
                // value.
                layoutParamsSink.setShadowElevation(layoutParamsSink.getDensity() * 12.0f);
                return Unit.INSTANCE;
            case 1:
                layoutParamsSink.getClass();
                layoutParamsSink.setAlpha(((Number) this.value.getValue()).floatValue());
                return Unit.INSTANCE;
            case 2:
                layoutParamsSink.getClass();
                // Translation moves up by 4 times density, scaled by the value. At value 1 the
                // layer sits 4 density units higher.
                layoutParamsSink.setTranslationY((-(layoutParamsSink.getDensity() * 4.0f)) * ((Number) this.value.getValue()).floatValue());
                // Alpha maps value 0 to 0.45 and value 1 to 1.0.
                layoutParamsSink.setAlpha(((Number) this.value.getValue()).floatValue() * 0.55f + 0.45f);
                return Unit.INSTANCE;
            case 3:
                layoutParamsSink.getClass();
                float angle = ((Number) this.value.getValue()).floatValue();
                // Past 90 degrees the second argument switches from 0 to 180.
                ButtonComposable.updateRingProgress(layoutParamsSink, angle, !(angle <= 90.0f) ? 180.0f : zero);
                // The alpha is |sin(angle)| times 0.38: 0 at 0 and 180 degrees, and its peak of
                // 0.38 at 90 degrees.
                layoutParamsSink.setAlpha((float) Math.abs(Math.sin(Math.toRadians(angle))) * 0.38f);
                return Unit.INSTANCE;
            case 4:
                layoutParamsSink.getClass();
                ButtonComposable.updateRingProgress(
                        layoutParamsSink, ((Number) this.value.getValue()).floatValue(), 0.0f);
                // This face is fully opaque up to 90 degrees and invisible past it.
                layoutParamsSink.setAlpha(((Number) this.value.getValue()).floatValue() <= 90.0f ? 1.0f : zero);
                return Unit.INSTANCE;
            case 5:
                layoutParamsSink.getClass();
                ButtonComposable.updateRingProgress(
                        layoutParamsSink, ((Number) this.value.getValue()).floatValue(), 180.0f);
                // The other face is opaque beyond 90 degrees; at 90 or below it keeps a near-zero
                // alpha of 0.004.
                layoutParamsSink.setAlpha(!(((Number) this.value.getValue()).floatValue() > 90.0f) ? 0.004f : one);
                return Unit.INSTANCE;
            case 6:
                layoutParamsSink.getClass();
                layoutParamsSink.setAlpha(((Number) this.value.getValue()).floatValue());
                // Scale maps value 0 to 0.85 and value 1 to 1.0, while alpha follows the value
                // directly.
                float scale = ((Number) this.value.getValue()).floatValue() * 0.15f + 0.85f;
                layoutParamsSink.setScaleX(scale);
                layoutParamsSink.setScaleY(scale);
                return Unit.INSTANCE;
            case 7:
                layoutParamsSink.setAlpha(((Number) this.value.getValue()).floatValue());
                return Unit.INSTANCE;
            default:
                layoutParamsSink.getClass();
                // Any mode above 7 lands here and scales both axes by the raw value.
                layoutParamsSink.setScaleX(((Number) this.value.getValue()).floatValue());
                layoutParamsSink.setScaleY(((Number) this.value.getValue()).floatValue());
                return Unit.INSTANCE;
        }
    }
}
