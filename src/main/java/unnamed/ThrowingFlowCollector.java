/*
 * Jackson deserializer that holds a class-loading error and rethrows that same error from every
 * deserialize call, so the failure only appears when something is actually deserialized.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

public final class ThrowingFlowCollector extends JsonDeserializer<Object> {
    public final NoClassDefFoundError cause;

    public ThrowingFlowCollector(NoClassDefFoundError cause) {
        super();
        this.cause = cause;
    }

    @Override
    public final Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) {
        throw this.cause;
    }
}
