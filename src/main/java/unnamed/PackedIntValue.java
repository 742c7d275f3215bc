/*
 * ResultWrapper2 carrying a single int, passed straight to the superclass.
 */
package unnamed;

public final class PackedIntValue extends ResultWrapper2 {
   public PackedIntValue(int value) {
      super(value);
   }
}
