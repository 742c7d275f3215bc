/*
 * Returns the shared SealedSerializer instance on each call.
 */
package unnamed;

public final class SerializerAccess {
    public final KSerializer serializer() {
        return SealedSerializer.INSTANCE;
    }
}
