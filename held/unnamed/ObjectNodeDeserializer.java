/*
 * Turns JSON into a JsonObjectNode. deserialize accepts three positions: an object start, where
 * deserializeObject reads the body; a field name, meaning the object was already opened, where
 * deserializeObjectAtName reads from there; or an object end. Any other token goes to the
 * context's unexpected-token handler. deserializeInto fills an existing node through updateObject
 * instead of creating a new one.
 */
package unnamed;

public final class ObjectNodeDeserializer extends BaseNodeDeserializer {
    /**
     * Shared instance, built with the JsonObjectNode class and TRUE as the base-class arguments.
     */
    public static final ObjectNodeDeserializer instance;
    
    static {
        instance = new ObjectNodeDeserializer(JsonObjectNode.class, Boolean.TRUE);
    }
    
    public ObjectNodeDeserializer(final Class clazz, final Boolean b) {
        super(clazz, b);
    }
    
    @Override
    public final Object deserialize(final DeserializationContext ctxt, final JsonParser p2) {
        if (p2.isExpectedStartObject()) {
            // Calling getClass on ctxt.config throws a NullPointerException when the context has
            // no config.
            ctxt.config.getClass();
            return this.deserializeObject(ctxt, p2);
        }
        if (p2.hasToken(JsonToken.FIELD_NAME)) {
            ctxt.config.getClass();
            return this.deserializeObjectAtName(ctxt, p2);
        }
        if (p2.hasToken(JsonToken.END_OBJECT)) {
            ctxt.config.getClass();
            // An END_OBJECT token here means an object with no fields, so a fresh empty node is
            // returned.
            return new JsonObjectNode();
        }
        // If handleUnexpectedToken returns instead of throwing, the following throw null raises a
        // NullPointerException.
        ctxt.handleUnexpectedToken((Class)JsonObjectNode.class, p2);
        throw null;
    }
    
    @Override
    public final Object deserializeInto(final JsonParser jsonParser, final DeserializationContext deserializationContext, final Object o) {
        final JsonObjectNode intoValue = (JsonObjectNode)o;
        // Unlike deserialize, an END_OBJECT token is rejected here, so an already-closed object is
        // never merged into the given node.
        if (!jsonParser.isExpectedStartObject() && !jsonParser.hasToken(JsonToken.FIELD_NAME)) {
            deserializationContext.handleUnexpectedToken((Class)JsonObjectNode.class, jsonParser);
            throw null;
        }
        return (JsonObjectNode) this.updateObject(jsonParser, deserializationContext, intoValue);
    }
}
