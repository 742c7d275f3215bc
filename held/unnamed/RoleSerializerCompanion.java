/*
 * Returns the single shared RoleSerializer instance from serializer().
 */
package unnamed;

public final class RoleSerializerCompanion {
    public KSerializer serializer() {
        return RoleSerializer.INSTANCE;
    }
}
