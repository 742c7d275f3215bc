/*
 * Abstract Log2 subclass that declares no members of its own.
 */
package unnamed;

public abstract class BaseLogger extends Log2 {
}
