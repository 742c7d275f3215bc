package unnamed;

public abstract class PanelDefaults {
    /**
     * Shared animation spec, built once at class load with the default easing.
     */
    public static final AnimationSpec2 DEFAULT_SPEC;

    static {
        AnimationSpec2 animationSpec2 = new AnimationSpec2(15, 0, MotionTokens.defaultEasing);
        DEFAULT_SPEC = animationSpec2;
    }
}
