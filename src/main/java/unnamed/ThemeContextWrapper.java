/*
 * Wraps a Context and delegates to it, adding no overrides of its own.
 */
package unnamed;

public final class ThemeContextWrapper extends android.content.ContextWrapper {
    public ThemeContextWrapper(android.content.Context base) {
        super(base);
    }
}
