/*
 * Holds Arrangement2.Max as a constant default for implementing types.
 */
package unnamed;

public interface Defaults {
   Arrangement2 defaultValue = Arrangement2.Max;
}
