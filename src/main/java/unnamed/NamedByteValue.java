/*
 * Exception type carrying a name and a byte value, both passed to TypedCancellationException.
 */
package unnamed;

public final class NamedByteValue extends TypedCancellationException {
   public NamedByteValue(String name, byte value) {
      super(name, value);
   }
}
