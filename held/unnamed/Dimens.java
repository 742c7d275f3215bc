package unnamed;

/**
 * Shared dimension constants; the default corner radius is 24.
 */
public abstract class Dimens {
    public static final float defaultCornerRadius;

    static {
        ShapeTokens cornerFull = ShapeTokens.CornerFull;
        defaultCornerRadius = 24.0F;
    }
}
