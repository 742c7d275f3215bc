/*
 * Hands out HeldSerializer.a from serializer(), the same static value on every call.
 */
package unnamed;

public final class SerializerHolder4 {
    public final ds2 serializer() {
        return HeldSerializer.a;
    }
}
