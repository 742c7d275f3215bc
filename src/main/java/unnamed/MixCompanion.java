/*
 * Gives access to the serializer by returning the shared TypingSerializer instance.
 */
package unnamed;

import kotlinx.serialization.KSerializer;

public final class MixCompanion {
    public final KSerializer serializer() {
        return TypingSerializer.INSTANCE;
    }
}
