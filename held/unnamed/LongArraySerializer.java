package unnamed;

public final class LongArraySerializer extends PrimitiveArraySerializer {
    static {
        EmptyTypes.instance.getClass();
        EmptyTypes.typeOf(long.class);
    }

    public LongArraySerializer(final Class elemType) {
        super(elemType);
    }

    public LongArraySerializer(final ArraySerializerBase other, final SerializedProperty property, final Boolean useDyn) {
        super(other, property, useDyn);
    }

    @Override
    public final boolean isEmpty(final SerializerProvider serializers, final Object o) {
        final long[] value = (long[])o;
        return value.length == 0;
    }

    @Override
    public final void serialize(final Object value, final OutputWriter g, final SerializerProvider provider) {
        final long[] arr = (long[])value;
        // A one-element array is written as a bare number, without array markers, when the
        // provider asks for single values to be unwrapped.
        if (arr.length == 1 && this.shouldUnwrapSingle(provider)) {
            for (int length = arr.length, i = 0; i < length; ++i) {
                g.writeNumber(arr[i]);
            }
            return;
        }
        int length = arr.length;
        OutputWriter.checkArrayRange(arr.length, length);
        g.writeStartArray(length, arr);
        for (int i = 0; i < length; ++i) {
            g.writeNumber(arr[i]);
        }
        g.writeEndArray();
    }

    @Override
    public final ScopeOwner withProperty(final SerializedProperty property, final Boolean bool) {
        return new LongArraySerializer(this, property, bool);
    }


    @Override
    public final void serializeContents(final Object arrObj, final OutputWriter g, final SerializerProvider provider) {
        final long[] arr = (long[])arrObj;
        for (int length = arr.length, i = 0; i < length; ++i) {
            g.writeNumber(arr[i]);
        }
    }
}
