/*
 * Supplies the shared AppInfoSerializer singleton as the serializer.
 */
package unnamed;

public final class ObjectSerializerProvider {
   public final KSerializer serializer() {
      return AppInfoSerializer.INSTANCE;
   }
}
