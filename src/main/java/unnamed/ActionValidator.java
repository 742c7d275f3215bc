/*
 * Declares a handler for a read-only collection and a two-argument match test.
 */
package unnamed;

public interface ActionValidator {
    void handle(ReadOnlyCollection readOnlyCollection);

    boolean matches2(Object first, Object second);
}
