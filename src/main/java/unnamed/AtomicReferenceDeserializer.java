/*
 * Deserializes JSON into an AtomicReference and hands the contained value to another Jackson
 * deserializer, optionally through a polymorphic type deserializer. Jackson first calls
 * createContextual, which finds or contextualizes the value deserializer for the referenced type.
 * The deserialize methods use that deserializer without a null check, so they depend on this step.
 * JSON null becomes a reference holding the value deserializer's empty value, not a null
 * reference. An existing reference can be updated in place through the three-argument deserialize.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.NullValueProvider;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.util.AccessPattern;
import java.io.IOException;

import java.util.concurrent.atomic.AtomicReference;

public final class AtomicReferenceDeserializer extends StdDeserializer<Object> implements ContextualDeserializer {
    public final NullValueProvider nullValueProvider;
    public final JavaType valueType;
    public final JsonDeserializer valueDeserializer;
    public final TypeDeserializer typeDeserializer;

    /**
     * typeHandlerHolder may be null until createContextual supplies a deserializer.
     * baseTypeDescriptor is the reference type itself, and its referenced type is the type of the
     * contained value.
     */
    public AtomicReferenceDeserializer(JsonDeserializer typeHandlerHolder, JavaType baseTypeDescriptor, TypeDeserializer typeDeserializer, NullValueProvider nullValueProvider) {
        super(baseTypeDescriptor);
        this.nullValueProvider = nullValueProvider;
        this.valueType = baseTypeDescriptor;
        this.valueDeserializer = typeHandlerHolder;
        this.typeDeserializer = typeDeserializer;
    }

    @Override
    public final JavaType getValueType() {
        return this.valueType;
    }

    @Override
    public final JsonDeserializer createContextual(DeserializationContext context, BeanProperty property) throws JsonMappingException {
        JsonDeserializer typeHandlerHolder = this.valueDeserializer;
        final JavaType baseTypeDescriptor = this.valueType;
        // With no value deserializer yet, one is found for the referenced type. An existing one is
        // contextualized for this property instead.
        JsonDeserializer contextualValueDeserializer = typeHandlerHolder == null ? context.findContextualValueDeserializer(baseTypeDescriptor.getReferencedType(), property) : context.handleSecondaryContextualization(typeHandlerHolder, property, baseTypeDescriptor.getReferencedType());
        TypeDeserializer typeDeserializer = this.typeDeserializer;
        if (typeDeserializer != null) {
            typeDeserializer = typeDeserializer.forProperty(property);
        }
        // A new instance is created only when either deserializer changed. Otherwise this instance
        // is reused.
        return (contextualValueDeserializer != typeHandlerHolder || typeDeserializer != this.typeDeserializer) ? new AtomicReferenceDeserializer(contextualValueDeserializer, baseTypeDescriptor, typeDeserializer, this.nullValueProvider) : this;
    }

    @Override
    public final Object getEmptyValue(DeserializationContext deserializationContext) throws JsonMappingException {
        return new AtomicReference(this.valueDeserializer.getEmptyValue(deserializationContext));
    }

    @Override
    public final Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException {
        NullValueProvider nullValueProvider = this.nullValueProvider;
        if (nullValueProvider != null) {
            // A provider's null value is treated as the target reference and filled through the
            // update path, so the provider must yield an AtomicReference.
            return deserialize(jsonParser, deserializationContext, nullValueProvider.getNullValue(deserializationContext));
        }
        TypeDeserializer typeDeserializer = this.typeDeserializer;
        JsonDeserializer typeHandlerHolder = this.valueDeserializer;
        return new AtomicReference(typeDeserializer == null ? typeHandlerHolder.deserialize(jsonParser, deserializationContext) : typeHandlerHolder.deserializeWithType(jsonParser, deserializationContext, typeDeserializer));
    }

    @Override
    public final Object deserialize(JsonParser jsonParser, DeserializationContext deserializationContext, Object obj) throws IOException {
        boolean equals = this.valueDeserializer.supportsUpdate(deserializationContext.getConfig()).equals(Boolean.FALSE);
        TypeDeserializer typeDeserializer = this.typeDeserializer;
        // When the value deserializer answers FALSE for update support, or a type deserializer is
        // set, a fresh value is deserialized and stored into the given reference.
        if (equals || typeDeserializer != null) {
            Object deserialize = typeDeserializer == null ? this.valueDeserializer.deserialize(jsonParser, deserializationContext) : this.valueDeserializer.deserializeWithType(jsonParser, deserializationContext, typeDeserializer);
            AtomicReference atomicReference = (AtomicReference) obj;
            atomicReference.set(deserialize);
            return atomicReference;
        }
        AtomicReference atomicReference2 = (AtomicReference) obj;
        Object obj2 = atomicReference2.get();
        // An empty reference is not reused. A new AtomicReference is returned instead of the one
        // passed in.
        if (obj2 == null) {
            JsonDeserializer typeHandlerHolder = this.valueDeserializer;
            return new AtomicReference(typeDeserializer == null ? typeHandlerHolder.deserialize(jsonParser, deserializationContext) : typeHandlerHolder.deserializeWithType(jsonParser, deserializationContext, typeDeserializer));
        }
        // Otherwise the contained value is updated by the value deserializer and the result is
        // stored back into the same reference.
        atomicReference2.set(this.valueDeserializer.deserialize(jsonParser, deserializationContext, obj2));
        return atomicReference2;
    }

    @Override
    public final Object deserializeWithType(JsonParser jsonParser, DeserializationContext deserializationContext, TypeDeserializer typeDeserializer) throws IOException {
        TypeDeserializer typeDeserializer2 = this.typeDeserializer;
        // JSON null yields a reference to the empty value. Without its own type deserializer, this
        // instance ignores the one passed in and runs plain deserialize.
        if (jsonParser.hasToken(JsonToken.VALUE_NULL)) {
            return new AtomicReference(this.valueDeserializer.getEmptyValue(deserializationContext));
        }
        if (typeDeserializer2 == null) {
            return deserialize(jsonParser, deserializationContext);
        }
        return new AtomicReference(this.typeDeserializer.deserializeTypedFromAny(jsonParser, deserializationContext));
    }

    @Override
    public final AccessPattern getNullAccessPattern() {
        // DYNAMIC makes Jackson call getNullValue for each null, so each null gets its own new
        // AtomicReference.
        return AccessPattern.DYNAMIC;
    }

    @Override
    public final Object getNullValue(DeserializationContext deserializationContext) throws JsonMappingException {
        return new AtomicReference(this.valueDeserializer.getEmptyValue(deserializationContext));
    }

    @Override
    public final Boolean supportsUpdate(DeserializationConfig readConfig) {
        // TRUE lets Jackson pass existing AtomicReference values to the three-argument
        // deserialize.
        return Boolean.TRUE;
    }
}
