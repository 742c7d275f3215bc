/*
 * Jackson deserializer that consumes whatever value it is given and returns null, exposed as a
 * shared INSTANCE for Object.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import java.io.IOException;

public final class IgnoringObjectDeserializer extends StdDeserializer<Object> {
    public static final IgnoringObjectDeserializer INSTANCE = new IgnoringObjectDeserializer(Object.class);

    // Skips the current value (or the rest of the current object) and always yields null.
    @Override
    public final Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        if (parser.hasToken(JsonToken.FIELD_NAME)) {
            // Inside an object, each nextToken moves onto a field's value, which skipChildren
            // passes over, and the next nextToken lands on the following field name. The loop ends
            // at END_OBJECT or at end of input.
            while (true) {
                JsonToken token = parser.nextToken();
                if (token == null || token == JsonToken.END_OBJECT) {
                    break;
                }
                parser.skipChildren();
            }
        } else {
            parser.skipChildren();
        }
        return null;
    }

    @Override
    public final Object deserializeWithType(JsonParser parser, DeserializationContext context, TypeDeserializer deserializer) throws IOException {
        // Ids 1, 3 and 5 are Jackson's START_OBJECT, START_ARRAY and FIELD_NAME. Only these go to
        // the type deserializer, while scalars return null without this method moving the parser.
        int type = parser.currentTokenId();
        if (type == 1 || type == 3 || type == 5) {
            return deserializer.deserializeTypedFromAny(parser, context);
        }
        return null;
    }

    @Override
    public final Boolean supportsUpdate(DeserializationConfig config) {
        return Boolean.FALSE;
    }

    public IgnoringObjectDeserializer(Class type) {
        super(type);
    }
}
