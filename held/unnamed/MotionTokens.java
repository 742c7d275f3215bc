/*
 * Shared motion constants: easing curves built as c11 from four control values, and a Logger2
 * built with byte 18.
 */
package unnamed;

public abstract class MotionTokens {
    public static final c11 emphasizedEasing = new c11(0.4f, 0.0f, 0.2f, 1.0f);
    public static final c11 decelerateEasing = new c11(0.0f, 0.0f, 0.2f, 1.0f);
    public static final Logger2 spec;

    static {
        new c11(0.4f, 0.0f, 1.0f, 1.0f);
        spec = new Logger2((byte) 18);
    }
}
