package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Wraps a value deserializer so JSON content lands in an AtomicReference, either replacing the
 * referenced value or updating it in place.
 */
public final class AtomicReferenceDeserializer extends BaseDeserializer implements ContextualDeserializer {
    public final NullValueProvider nullValueProvider;
    public final BaseTypeDescriptor valueType;
    public final TypeHandlerHolder valueDeserializer;
    public final TypeDeserializer typeDeserializer;

    public AtomicReferenceDeserializer(TypeHandlerHolder typeHandlerHolder, BaseTypeDescriptor baseTypeDescriptor, TypeDeserializer typeDeserializer, NullValueProvider nullValueProvider) {
        super(baseTypeDescriptor);
        this.nullValueProvider = nullValueProvider;
        this.valueType = baseTypeDescriptor;
        this.valueDeserializer = typeHandlerHolder;
        this.typeDeserializer = typeDeserializer;
    }

    @Override
    public final BaseTypeDescriptor getValueType() {
        return this.valueType;
    }

    @Override
    public final TypeHandlerHolder createContextual(DeserializationContext context, BeanProperty property) {
        TypeHandlerHolder typeHandlerHolder = this.valueDeserializer;
        final BaseTypeDescriptor baseTypeDescriptor = this.valueType;
        // Without a value deserializer, one is looked up for the content type; an existing one
        // gets secondary contextualization for this property.
        TypeHandlerHolder contextualValueDeserializer = typeHandlerHolder == null ? context.findContextualValueDeserializer(baseTypeDescriptor.getSuperClass(), property) : context.handleSecondaryContextualization(typeHandlerHolder, property, baseTypeDescriptor.getSuperClass());
        TypeDeserializer typeDeserializer = this.typeDeserializer;
        if (typeDeserializer != null) {
            typeDeserializer = typeDeserializer.forProperty(property);
        }
        // Returns this instance when neither handler changed, so an unchanged contextualization
        // allocates nothing.
        return (contextualValueDeserializer != typeHandlerHolder || typeDeserializer != this.typeDeserializer) ? new AtomicReferenceDeserializer(contextualValueDeserializer, baseTypeDescriptor, typeDeserializer, this.nullValueProvider) : this;
    }

    @Override
    public final Object getEmptyValue(DeserializationContext deserializationContext) {
        return new AtomicReference(this.valueDeserializer.getEmptyValue(deserializationContext));
    }

    @Override
    public final Object deserialize(DeserializationContext deserializationContext, JsonParser jsonParser) {
        NullValueProvider nullValueProvider = this.nullValueProvider;
        // With a null value provider, content is read into the reference it supplies; that value
        // must be an AtomicReference or the cast in deserializeInto throws.
        if (nullValueProvider != null) {
            return deserializeInto(jsonParser, deserializationContext, nullValueProvider.getNullValue(deserializationContext));
        }
        TypeDeserializer typeDeserializer = this.typeDeserializer;
        TypeHandlerHolder typeHandlerHolder = this.valueDeserializer;
        return new AtomicReference(typeDeserializer == null ? typeHandlerHolder.deserialize(deserializationContext, jsonParser) : typeHandlerHolder.deserializeWithType(jsonParser, deserializationContext, typeDeserializer));
    }

    @Override
    public final Object deserializeInto(JsonParser jsonParser, DeserializationContext deserializationContext, Object obj) {
        // The content is replaced rather than updated when the value deserializer refuses updates
        // or a type deserializer applies.
        boolean equals = this.valueDeserializer.supportsUpdate(deserializationContext.config).equals(Boolean.FALSE);
        TypeDeserializer typeDeserializer = this.typeDeserializer;
        if (equals || typeDeserializer != null) {
            Object deserialize = typeDeserializer == null ? this.valueDeserializer.deserialize(deserializationContext, jsonParser) : this.valueDeserializer.deserializeWithType(jsonParser, deserializationContext, typeDeserializer);
            AtomicReference atomicReference = (AtomicReference) obj;
            atomicReference.set(deserialize);
            return atomicReference;
        }
        AtomicReference atomicReference2 = (AtomicReference) obj;
        Object obj2 = atomicReference2.get();
        // An empty reference is not filled; a new AtomicReference is returned and obj stays
        // unchanged.
        if (obj2 == null) {
            TypeHandlerHolder typeHandlerHolder = this.valueDeserializer;
            return new AtomicReference(typeDeserializer == null ? typeHandlerHolder.deserialize(deserializationContext, jsonParser) : typeHandlerHolder.deserializeWithType(jsonParser, deserializationContext, typeDeserializer));
        }
        // Otherwise the existing content is updated in place and the same reference is returned.
        atomicReference2.set(this.valueDeserializer.deserializeInto(jsonParser, deserializationContext, obj2));
        return atomicReference2;
    }

    @Override
    public final Object deserializeWithType(JsonParser jsonParser, DeserializationContext deserializationContext, TypeDeserializer typeDeserializer) {
        TypeDeserializer typeDeserializer2 = this.typeDeserializer;
        // JSON null yields a reference holding the value deserializer's empty value.
        if (jsonParser.hasToken(JsonToken.VALUE_NULL)) {
            return new AtomicReference(this.valueDeserializer.getEmptyValue(deserializationContext));
        }
        // The typeDeserializer argument is not consulted; only this instance's own one chooses the
        // path.
        if (typeDeserializer2 == null) {
            return deserialize(deserializationContext, jsonParser);
        }
        return new AtomicReference(this.typeDeserializer.deserializeTypedFromAny(deserializationContext, jsonParser));
    }

    @Override
    public final int getAccessPattern() {
        return 3;
    }

    @Override
    public final Object getNullValue(DeserializationContext deserializationContext) {
        return new AtomicReference(this.valueDeserializer.getEmptyValue(deserializationContext));
    }

    /**
     * Always TRUE, so callers may hand an existing reference to deserializeInto.
     */
    @Override
    public final Boolean supportsUpdate(ReadConfig readConfig) {
        return Boolean.TRUE;
    }
}
