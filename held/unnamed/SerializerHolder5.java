/*
 * Hands out the shared DefaultSerializer.INSTANCE; holds no state.
 */
package unnamed;

public final class SerializerHolder5 {
    public final KSerializer serializer() {
        return DefaultSerializer.INSTANCE;
    }
}
