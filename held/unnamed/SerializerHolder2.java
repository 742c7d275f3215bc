/*
 * Supplies the shared ItemSerializer instance as its serializer.
 */
package unnamed;

public final class SerializerHolder2 {
    public final KSerializer serializer() {
        return ItemSerializer.INSTANCE;
    }
}
