/*
 * Copies the color and shape tokens from TokenSource into static constants once, when the class is
 * initialized, so these fields keep the values TokenSource held at that moment.
 */
package unnamed;

public abstract class TokenDefaults {
    public static final ColorToken surfaceToken;
    public static final ColorToken outlineToken;
    public static final ColorToken errorToken;
    public static final ColorToken primaryToken;
    public static final ColorToken secondaryToken;
    public static final ColorToken tertiaryToken;
    public static final ColorToken backgroundToken;
    public static final ColorToken hoverToken;
    public static final ShapeToken shapeToken;

    static {
        surfaceToken = TokenSource.surfaceToken;
        outlineToken = TokenSource.outlineToken;
        errorToken = TokenSource.errorToken;
        primaryToken = TokenSource.primaryToken;
        secondaryToken = TokenSource.secondaryToken;
        tertiaryToken = TokenSource.tertiaryToken;
        backgroundToken = TokenSource.backgroundToken;
        hoverToken = TokenSource.hoverToken;
        shapeToken = TokenSource.shapeToken;
        // Both operands are the literal 100: 100 is not below 0 and not above 100, so the
        // condition is false and eg2.a is not reached.
        if(100f < 0.0f || 100.0f > 100.0f) {
            eg2.a("The percent should be in the range of [0, 100]");
        }
    }
}
