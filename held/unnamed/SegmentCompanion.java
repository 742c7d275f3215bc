/*
 * Gives access to the serializer by returning the shared RevocationSerializer instance.
 */
package unnamed;

public final class SegmentCompanion {
    public final KSerializer serializer() {
        return RevocationSerializer.instance;
    }
}
