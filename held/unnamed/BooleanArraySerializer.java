package unnamed;

/**
 * Writes a boolean[] as an array of booleans. A null unwrapSingleElement means this serializer
 * sets no unwrapping choice of its own.
 */
public abstract class BooleanArraySerializer extends BaseSerializer implements ContextAware
{
    public final PropertyInfo valueType;
    public final Boolean unwrapSingleElement;

    /**
     * Keeps the handled type of the serializer it copies and replaces only the two settings.
     */
    public BooleanArraySerializer(final BooleanArraySerializer booleanArraySerializer, final PropertyInfo valueType, final Boolean unwrapSingleElement) {
        super(booleanArraySerializer.handledType, 0);
        this.valueType = valueType;
        this.unwrapSingleElement = unwrapSingleElement;
    }

    @Override
    public ScopeOwner createContextual(final SerializerContext serializerProvider, final PropertyInfo valueType) {
        // Without a property or a format for it, this same instance is reused.
        if (valueType != null) {
            final FormatSettings format;
            if ((format = FormatLookup.findFormat(serializerProvider, valueType, this.handledType)) != null) {
                final Boolean b = format.getFeature(FormatFeature.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED);
                // A new serializer is built only when the property's setting differs from this
                // one's. The comparison is by reference on Boolean.
                if (b != this.unwrapSingleElement) {
                    return this.withUnwrapping(valueType, b);
                }
            }
        }
        return this;
    }

    @Override
    public final void serialize(final Object o, final OutputWriter jsonGenerator, final SerializerContext serializerProvider, final TypeSerializerHolder typeSerializerHolder) {
        // The type prefix is written before the contents and the suffix after, so any type id
        // wraps the whole array.
        final TypeIdMarker typeId = typeSerializerHolder.writePrefix(jsonGenerator, typeSerializerHolder.typeId(JsonToken.START_ARRAY, o));
        jsonGenerator.setCurrentValue(o);
        this.serializeContents(o, jsonGenerator, serializerProvider);
        typeSerializerHolder.writeSuffix(jsonGenerator, typeId);
    }

    public final boolean useSingleElementUnwrap(final SerializerContext serializerContext) {
        final Boolean unwrapSingleElement = this.unwrapSingleElement;
        // When there is no per-property choice, the serializer-wide
        // WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED option decides.
        if (unwrapSingleElement == null) {
            final SerializationOption option = SerializationOption.WRITE_SINGLE_ELEM_ARRAYS_UNWRAPPED;
            return serializerContext.config.isEnabled(option);
        }
        return unwrapSingleElement;
    }

    public ScopeOwner withUnwrapping(final PropertyInfo propertyInfo, final Boolean b) {
        return new UnwrappingArraySerializer(this, propertyInfo, b);
    }

    public void serializeContents(final Object o, final OutputWriter outputWriter, final SerializerContext serializerContext) {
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
