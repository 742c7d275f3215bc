/*
 * Returns the single shared ParamsSerializer instance from serializer().
 */
package unnamed;

public final class ParamsSerializerCompanion {
    public KSerializer serializer() {
        return ParamsSerializer.INSTANCE;
    }
}
