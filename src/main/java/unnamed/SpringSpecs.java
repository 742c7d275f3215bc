/*
 * Builds three tween animation specs once when the class loads. Despite their names, all three are
 * fixed-length tweens with no delay, not springs.
 */
package unnamed;

import androidx.compose.animation.core.CubicBezierEasing;
import androidx.compose.animation.core.EasingKt;
import androidx.compose.animation.core.TweenSpec;

/**
 * Predefined animation specifications; the last two share one easing curve.
 */
public abstract class SpringSpecs {
    /**
     * 120 ms with the standard fast-out-slow-in easing.
     */
    public static final TweenSpec FAST_SPRING;

    /**
     * 150 ms, using the shared cubic easing.
     */
    public static final TweenSpec BOUNCY_SPRING;

    /**
     * Same curve as BOUNCY_SPRING but shorter, at 120 ms.
     */
    public static final TweenSpec SMOOTH_SPRING;

    static {
        // A cubic Bézier easing with control points (0.4, 0) and (0.6, 1).
        CubicBezierEasing easing = new CubicBezierEasing(0.4f, 0.0f, 0.6f, 1.0f);
        FAST_SPRING =
                new TweenSpec(
                        120,
                        0,
                        EasingKt.getFastOutSlowInEasing()
                );
        BOUNCY_SPRING =
                new TweenSpec(
                        150,
                        0,
                        easing
                );
        SMOOTH_SPRING =
                new TweenSpec(
                        120,
                        0,
                        easing
                );
    }
}
