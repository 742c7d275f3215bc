/*
 * Returns the shared RelayReceivedSerializer instance as a ds2.
 */
package unnamed;

public final class SerializerHolder {
    public final ds2 serializer() {
        return RelayReceivedSerializer.INSTANCE;
    }
}
