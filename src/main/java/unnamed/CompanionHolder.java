/*
 * An abstract base that exposes one shared, stateless Companion instance through a static field.
 */
package unnamed;

public abstract class CompanionHolder {

    public static final Companion Companion = new Companion();

    public CompanionHolder() {
    }

    public static final class Companion {}
}
