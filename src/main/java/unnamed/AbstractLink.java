/*
 * Abstract subtype of Log2 that adds no members.
 */
package unnamed;

public abstract class AbstractLink extends Log2 {
}
