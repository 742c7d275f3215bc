package unnamed;

/**
 * Adds nothing to ThemeWrapperBase; all behaviour comes from it.
 */
public final class ThemeContextWrapper extends ThemeWrapperBase {
    public ThemeContextWrapper(ThemeSource base) {
        super(base);
    }
}
