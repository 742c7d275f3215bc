package unnamed;

/**
 * Predefined animation specifications; the last two share one easing curve.
 */
public abstract class SpringSpecs {
    public static final AnimationSpec2 FAST_SPRING;

    public static final AnimationSpec2 BOUNCY_SPRING;

    public static final AnimationSpec2 SMOOTH_SPRING;

    static {
        // Cubic easing with control points (0.4, 0) and (0.6, 1).
        CubicEasing easing = new CubicEasing(0.4f, 0.0f, 0.6f, 1.0f);
        // FAST and SMOOTH share the values 120 and 0 and differ only in easing. BOUNCY uses
        // SMOOTH's easing with 150.
        FAST_SPRING =
                new AnimationSpec2(
                        120,
                        0,
                        MotionTokens.emphasizedEasing
                );
        BOUNCY_SPRING =
                new AnimationSpec2(
                        150,
                        0,
                        easing
                );
        SMOOTH_SPRING =
                new AnimationSpec2(
                        120,
                        0,
                        easing
                );
    }
}
