/*
 * Provides one shared EmptyLayout, created when the class initializes.
 */
package unnamed;

public final class EmptyLayout extends ItemMapper {
    public static final EmptyLayout INSTANCE;

    static {
        INSTANCE = new EmptyLayout();
    }
}
