/*
 * A two-argument predicate over untyped objects. Implementations decide what counts as a match.
 */
package unnamed;

public interface SessionMatcher {
   boolean matches(Object first, Object second);
}
