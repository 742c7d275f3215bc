/*
 * Returns the shared ChunkSerializer singleton, typed as a ValueSerializer, on every call.
 */
package unnamed;

public final class ChunkSerializerHolder {
    public final ValueSerializer serializer() {
        return ChunkSerializer.INSTANCE;
    }
}
