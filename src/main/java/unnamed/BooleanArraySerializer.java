/*
 * Serializes a boolean[] for Jackson as a JSON array of booleans, with a per-property switch for
 * writing single-element arrays unwrapped. createContextual reads the property's format overrides
 * and returns a serializer from withUnwrapping when that setting changes. useSingleElementUnwrap
 * falls back to the provider's SerializationFeature when no per-property value is set.
 * serializeContents writes only the elements, and the enclosing array is left to its caller.
 */
package unnamed;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContextualSerializer;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import java.io.IOException;

public abstract class BooleanArraySerializer extends StdSerializer implements ContextualSerializer
{
    /**
     * The property this instance was made for, or null when it came from the class-only
     * constructor.
     */
    public final BeanProperty valueType;
    /**
     * Null defers to the global SerializationFeature, while TRUE or FALSE overrides it for this
     * property.
     */
    public final Boolean unwrapSingleElement;

    public BooleanArraySerializer(final BooleanArraySerializer booleanArraySerializer, final BeanProperty valueType, final Boolean unwrapSingleElement) {
        // The handled type is copied from the source serializer; false is the extra flag that
        // picks this StdSerializer constructor.
        super(booleanArraySerializer._handledType, false);
        this.valueType = valueType;
        this.unwrapSingleElement = unwrapSingleElement;
    }

    @Override
    public JsonSerializer createContextual(final SerializerProvider serializerProvider, final BeanProperty valueType) throws JsonMappingException {
        if (valueType != null) {
            final JsonFormat.Value format;
            if ((format = findFormatOverrides(serializerProvider, valueType, this._handledType)) != null) {
                final Boolean b = format.getFeature(JsonFormat.Feature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED);
                // A different setting gets a new serializer, and an equal one keeps this instance.
                if (b != this.unwrapSingleElement) {
                    return this.withUnwrapping(valueType, b);
                }
            }
        }
        return this;
    }

    @Override
    public final void serializeWithType(final Object o, final JsonGenerator jsonGenerator, final SerializerProvider serializerProvider, final TypeSerializer typeSerializerHolder) throws IOException {
        // The type id is requested with START_ARRAY shape, so writeTypePrefix opens the array
        // along with the type wrapper and writeTypeSuffix closes it. serializeContents only fills
        // in the elements between them.
        final WritableTypeId typeId = typeSerializerHolder.writeTypePrefix(jsonGenerator, typeSerializerHolder.typeId(o, JsonToken.START_ARRAY));
        jsonGenerator.setCurrentValue(o);
        this.serializeContents(o, jsonGenerator, serializerProvider);
        typeSerializerHolder.writeTypeSuffix(jsonGenerator, typeId);
    }

    public final boolean useSingleElementUnwrap(final SerializerProvider serializerContext) {
        final Boolean unwrapSingleElement = this.unwrapSingleElement;
        if (unwrapSingleElement == null) {
            final SerializationFeature option = SerializationFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED;
            return serializerContext.isEnabled(option);
        }
        return unwrapSingleElement;
    }

    public JsonSerializer withUnwrapping(final BeanProperty propertyInfo, final Boolean b) {
        return new UnwrappingArraySerializer(this, propertyInfo, b);
    }

    public void serializeContents(final Object o, final JsonGenerator outputWriter, final SerializerProvider serializerContext) throws IOException {
        for (final boolean b : (boolean[])o) {
            outputWriter.writeBoolean(b);
        }
    }

    public BooleanArraySerializer(final Class handledType) {
        super(handledType);
        this.valueType = null;
        this.unwrapSingleElement = null;
    }
}
