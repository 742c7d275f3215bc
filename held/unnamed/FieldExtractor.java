/*
 * Casts its input to e11 and returns that object's r field.
 */
package unnamed;

public final class FieldExtractor implements q22 {
   @Override
   public final Object apply(Object value) {
      return ((e11) value).r;
   }
}
