/*
 * Declares a single method that returns a ManagedCloseable.
 */
package unnamed;

public interface ValueProvider {
  ManagedCloseable get();
}
