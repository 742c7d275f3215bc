/*
 * Returns the shared SerializerImpl3 instance instead of creating a new serializer.
 */
package unnamed;

public final class SerializerHolder3 {
    public final ds2 serializer() {
        return SerializerImpl3.instance;
    }
}
