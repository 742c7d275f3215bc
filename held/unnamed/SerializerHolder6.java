/*
 * Supplies SerializerRegistry.INSTANCE as its serializer.
 */
package unnamed;

public final class SerializerHolder6 {

    public final ds2 serializer() {
        return SerializerRegistry.INSTANCE;
    }
}
