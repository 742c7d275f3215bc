/*
 * Holds a shared corner radius, fixed at 24 and set once when the class loads.
 */
package unnamed;

public abstract class Dimens {
    public static final float defaultCornerRadius;

    static {
        androidx.compose.foundation.shape.RoundedCornerShape cornerFull = androidx.compose.material3.tokens.ShapeTokens.INSTANCE.getCornerFull();
        defaultCornerRadius = 24.0F;
    }
}
