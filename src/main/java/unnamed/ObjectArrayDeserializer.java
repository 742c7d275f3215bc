/*
 * Deserializes JSON into Object arrays whose component type comes from the container JavaType. A
 * JSON array is read element by element into a leased ObjectBuffer. Each element goes through
 * valueDeserializer, or through deserializeWithType when typeDeserializer is set, and nulls come
 * from _nullProvider or are dropped when _skipNullValues is set. Any non-array token goes to
 * deserializeSingle instead. createContextual resolves the per-property value deserializer, type
 * deserializer, null provider and single-value setting, and returns a new instance only when one
 * of them differs.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.ContextualDeserializer;
import com.fasterxml.jackson.databind.deser.NullValueProvider;
import com.fasterxml.jackson.databind.deser.std.ContainerDeserializerBase;
import com.fasterxml.jackson.databind.jsontype.TypeDeserializer;
import com.fasterxml.jackson.databind.util.AccessPattern;
import com.fasterxml.jackson.databind.util.ObjectBuffer;
import java.io.IOException;

import java.lang.reflect.Array;

public final class ObjectArrayDeserializer extends ContainerDeserializerBase implements ContextualDeserializer {
    /**
     * A shared zero-length result, returned by getEmptyValue and by a skipped lone null when the
     * component is Object. getEmptyAccessPattern returns CONSTANT to match this.
     */
    public static final Object[] EMPTY_ARRAY = new Object[0];
    public final Class<?> componentType;
    public final boolean untyped;
    public final JsonDeserializer valueDeserializer;
    public final TypeDeserializer typeDeserializer;

    public ObjectArrayDeserializer(JavaType javaType, JsonDeserializer valueDeser, TypeDeserializer typeDeser) {
        super(javaType, null, null);
        this.componentType = javaType.getContentType().getRawClass();
        // True only when the component class is exactly Object. In that case result arrays are
        // created directly rather than through Array.newInstance.
        this.untyped = this.componentType == Object.class;
        this.valueDeserializer = valueDeser;
        this.typeDeserializer = typeDeser;
    }

    @Override
    public final JsonDeserializer getContentDeserializer() {
        return this.valueDeserializer;
    }

    /**
     * Handles a scalar where an array was expected. An empty string becomes null when
     * ACCEPT_EMPTY_STRING_AS_NULL_OBJECT is on. Otherwise the value is wrapped as a one-element
     * array when unwrapping is allowed, or, failing that, a string for a Byte component is decoded
     * as binary.
     */
    public final Object[] deserializeSingle(DeserializationContext ctxt, JsonParser p) throws IOException {
        Object value;
        if (p.hasToken(JsonToken.VALUE_STRING)) {
            if (ctxt.isEnabled(DeserializationFeature.ACCEPT_EMPTY_STRING_AS_NULL_OBJECT) && p.getText().length() == 0) {
                return null;
            }
        }
        Class cls = this.componentType;
        Boolean bool = _unwrapSingle;
        // Unwrapping is allowed when the per-property setting is TRUE, or when it is unset and
        // ACCEPT_SINGLE_VALUE_AS_ARRAY is enabled. An explicit FALSE always takes the stricter
        // path.
        if (bool != Boolean.TRUE) {
            if (!(bool == null && ctxt.isEnabled(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY))) {
                if (!p.hasToken(JsonToken.VALUE_STRING) || cls != Byte.class) {
                    return (Object[]) ctxt.handleUnexpectedToken(this._containerType.getRawClass(), p);
                }
                // The string is decoded with the context's Base64 variant. A string of n decoded
                // bytes yields a Byte[] of length n.
                byte[] byteArrayValue = p.getBinaryValue(ctxt.getBase64Variant());
                Byte[] value2 = new Byte[byteArrayValue.length];
                for (int i = 0; i < byteArrayValue.length; i++) {
                    value2[i] = Byte.valueOf(byteArrayValue[i]);
                }
                return value2;
            }
        }
        if (p.hasToken(JsonToken.VALUE_NULL)) {
            // With r set, a lone null gives an empty array of the component type rather than a
            // one-element array.
            if (_skipNullValues) {
                return this.untyped ? EMPTY_ARRAY : (Object[]) Array.newInstance(cls, 0);
            } else {
                value = _nullProvider.getNullValue(ctxt);
            }
        } else if (this.typeDeserializer == null) {
            value = this.valueDeserializer.deserialize(p, ctxt);
        } else {
            value = this.valueDeserializer.deserializeWithType(p, ctxt, typeDeserializer);
        }
        // The array is built with the real component class, so a typed array receives a correctly
        // typed one-element result.
        Object[] vals = this.untyped ? new Object[1] : (Object[]) Array.newInstance(cls, 1);
        vals[0] = value;
        return vals;
    }

    @Override
    public final JsonDeserializer createContextual(DeserializationContext ctxt, BeanProperty property) throws JsonMappingException {
        Boolean bool;
        JsonDeserializer valueDeser;
        JavaType arrayType = _containerType;
        Class arrayClass = arrayType.getRawClass();
        // A format annotation on the property can override the global single-value feature. bool
        // stays null when no override applies.
        JsonFormat.Value formatInfo = findFormatOverrides(ctxt, property, arrayClass);
        if (formatInfo != null) {
            bool = formatInfo.getFeature(JsonFormat.Feature.ACCEPT_SINGLE_VALUE_AS_ARRAY);
        } else {
            bool = null;
        }
        JsonDeserializer valueDeser2 = valueDeserializer;
        // A converting content deserializer, when present, takes priority and goes through
        // secondary contextualization. Otherwise a contextual deserializer is looked up for the
        // content type.
        JsonDeserializer findConvertingContentDeserializer = findConvertingContentDeserializer(ctxt, property, valueDeser2);
        JavaType contentType = arrayType.getContentType();
        if (findConvertingContentDeserializer == null) {
            valueDeser = ctxt.findContextualValueDeserializer(contentType, property);
        } else {
            valueDeser = ctxt.handleSecondaryContextualization(findConvertingContentDeserializer, property, contentType);
        }
        TypeDeserializer typeDeserializer2 = typeDeserializer;
        if (typeDeserializer2 != null) {
            typeDeserializer2 = typeDeserializer2.forProperty(property);
        }
        NullValueProvider findConvertingContentNullProvider = findContentNullProvider(ctxt, property, valueDeser);
        // All four comparisons use identity, so this instance is reused only when nothing was
        // replaced.
        if (bool == _unwrapSingle && findConvertingContentNullProvider == _nullProvider && valueDeser == valueDeser2 && typeDeserializer2 == typeDeserializer) {
            return this;
        }
        return new ObjectArrayDeserializer(this, valueDeser, typeDeserializer2, findConvertingContentNullProvider, bool);
    }

    @Override
    public final Object deserialize(JsonParser p, DeserializationContext ctxt) {
        try {
            Object[] chunk;
            if (!p.isExpectedStartArrayToken()) {
                return deserializeSingle(ctxt, p);
            }
            // The buffer fills in chunks. When one is full, appendCompletedChunk hands back a
            // fresh array and ix restarts at 0, so bufferedSize() + ix is the overall element
            // index.
            ObjectBuffer builder = ctxt.leaseObjectBuffer();
            Object[] buffer2 = builder.resetAndStart();
            int ix = 0;
            while (true) {
                try {
                    JsonToken t = p.nextToken();
                    if (t == JsonToken.END_ARRAY) {
                        break;
                    }
                    Object value;
                    if (t == JsonToken.VALUE_NULL) {
                        if (_skipNullValues) {
                            continue;
                        }
                        value = _nullProvider.getNullValue(ctxt);
                    } else if (this.typeDeserializer == null) {
                        value = this.valueDeserializer.deserialize(p, ctxt);
                    } else {
                        value = this.valueDeserializer.deserializeWithType(p, ctxt, typeDeserializer);
                    }
                    if (ix >= buffer2.length) {
                        buffer2 = builder.appendCompletedChunk(buffer2);
                        ix = 0;
                    }
                    buffer2[ix++] = value;
                } catch (Exception e) {
                    // Failures are tagged with the element index. If completed chunks hold 12
                    // entries and the new chunk already has 2, the path index is 14.
                    throw JsonMappingException.wrapWithPath(e, buffer2, builder.bufferedSize() + ix);
                }
            }
            // Untyped arrays complete as plain Object[]. Typed ones pass componentType so the
            // returned array has the declared element class.
            if (this.untyped) {
                chunk = builder.completeAndClearBuffer(buffer2, ix);
            } else {
                chunk = builder.completeAndClearBuffer(buffer2, ix, this.componentType);
            }
            ctxt.returnObjectBuffer(builder);
            return chunk;
        } catch (Throwable thrown) {
            // Rethrows parser and mapping failures unchanged, even though this override declares
            // no checked exceptions.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object deserialize(JsonParser p, DeserializationContext ctxt, Object intoObject) {
        try {
            Object[] intoValue = (Object[]) intoObject;
            Object[] chunk;
            // A scalar is appended after the existing elements in a new Object[], so length 2 plus
            // one value gives length 3. A null from deserializeSingle leaves intoValue as it was.
            if (!p.isExpectedStartArrayToken()) {
                Object[] deserializeSingle = deserializeSingle(ctxt, p);
                if (deserializeSingle == null) {
                    return intoValue;
                }
                int i = intoValue.length;
                Object[] result = new Object[(deserializeSingle.length + i)];
                System.arraycopy(intoValue, 0, result, 0, i);
                System.arraycopy(deserializeSingle, 0, result, i, deserializeSingle.length);
                return result;
            }
            ObjectBuffer builder = ctxt.leaseObjectBuffer();
            // The buffer is seeded with the existing elements and ix starts after them, so new
            // elements append rather than overwrite.
            int ix = intoValue.length;
            Object[] buffer2 = builder.resetAndStart(intoValue, ix);
            while (true) {
                try {
                    JsonToken t = p.nextToken();
                    if (t == JsonToken.END_ARRAY) {
                        break;
                    }
                    Object value;
                    if (t == JsonToken.VALUE_NULL) {
                        if (_skipNullValues) {
                            continue;
                        }
                        value = _nullProvider.getNullValue(ctxt);
                    } else if (this.typeDeserializer == null) {
                        value = this.valueDeserializer.deserialize(p, ctxt);
                    } else {
                        value = this.valueDeserializer.deserializeWithType(p, ctxt, typeDeserializer);
                    }
                    if (ix >= buffer2.length) {
                        buffer2 = builder.appendCompletedChunk(buffer2);
                        ix = 0;
                    }
                    buffer2[ix++] = value;
                } catch (Exception e) {
                    throw JsonMappingException.wrapWithPath(e, buffer2, builder.bufferedSize() + ix);
                }
            }
            if (this.untyped) {
                chunk = builder.completeAndClearBuffer(buffer2, ix);
            } else {
                chunk = builder.completeAndClearBuffer(buffer2, ix, this.componentType);
            }
            ctxt.returnObjectBuffer(builder);
            return chunk;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public final Object deserializeWithType(JsonParser p, DeserializationContext ctxt, TypeDeserializer typeDeserializer) throws IOException {
        // Typed arrays are resolved entirely by the TypeDeserializer from the array form of the
        // JSON.
        return (Object[]) typeDeserializer.deserializeTypedFromArray(p, ctxt);
    }

    @Override
    public final AccessPattern getEmptyAccessPattern() {
        return AccessPattern.CONSTANT;
    }

    @Override
    public final Object getEmptyValue(DeserializationContext ctxt) {
        return EMPTY_ARRAY;
    }

    @Override
    public final boolean isCachable() {
        // Only instances without a resolved value or type deserializer are reported as cachable.
        return this.valueDeserializer == null && this.typeDeserializer == null;
    }

    /**
     * Used by createContextual. It keeps the component class and the untyped flag while swapping
     * the per-property parts.
     */
    public ObjectArrayDeserializer(ObjectArrayDeserializer src, JsonDeserializer ser, TypeDeserializer typeDeser, NullValueProvider nuller, Boolean unwrapSingle) {
        super(src, nuller, unwrapSingle);
        this.componentType = src.componentType;
        this.untyped = src.untyped;
        this.valueDeserializer = ser;
        this.typeDeserializer = typeDeser;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The return type lets callers write throw sneakyThrow(...). The method itself never
        // returns normally.
        throw (T) thrown;
    }
}
