/*
 * Holds one shared tween spec with 15 ms duration, no delay and fast-out-slow-in easing, built
 * once at class load.
 */
package unnamed;

public abstract class PanelDefaults {
    public static final androidx.compose.animation.core.TweenSpec DEFAULT_SPEC;

    static {
        androidx.compose.animation.core.TweenSpec animationSpec2 = new androidx.compose.animation.core.TweenSpec(15, 0, androidx.compose.animation.core.EasingKt.getFastOutSlowInEasing());
        DEFAULT_SPEC = animationSpec2;
    }
}
