/*
 * Writes a long[] as JSON through Jackson's array serializer base. serialize writes a one-element
 * array as a bare number when the provider's unwrap-single check allows it. Otherwise it writes an
 * array with its length and then each element as a number. serializeContents writes only the
 * elements, with no brackets. withProperty makes a copy bound to a property and its unwrap
 * setting.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.ArraySerializerBase;
import com.fasterxml.jackson.databind.type.TypeFactory;
import java.io.IOException;

public final class LongArraySerializer extends PrimitiveArraySerializer {
    static {
        // Both calls run once when the class loads; their results are not kept.
        TypeFactory.defaultInstance().getClass();
        TypeFactory.defaultInstance().uncheckedSimpleType(long.class);
    }

    public LongArraySerializer(final Class elemType) {
        super(elemType);
    }

    public LongArraySerializer(final ArraySerializerBase other, final BeanProperty property, final Boolean useDyn) {
        super(other, property, useDyn);
    }

    @Override
    public final boolean isEmpty(final SerializerProvider serializers, final Object o) {
        // Only a zero-length array counts as empty. The cast fails with ClassCastException if the
        // value is not a long[].
        final long[] value = (long[])o;
        return value.length == 0;
    }

    @Override
    public final void serialize(final Object value, final JsonGenerator g, final SerializerProvider provider) throws IOException {
        final long[] arr = (long[])value;
        // Example: with unwrapping enabled, {7} is written as 7 rather than [7]. Longer and empty
        // arrays always keep their brackets.
        if (arr.length == 1 && this._shouldUnwrapSingle(provider)) {
            for (int length = arr.length, i = 0; i < length; ++i) {
                g.writeNumber(arr[i]);
            }
            return;
        }
        int length = arr.length;
        PrimitiveArraySerializer.checkArrayRange(arr.length, length);
        // Passes both the array and its length, so the generator knows the size before the
        // elements are written.
        g.writeStartArray(arr, length);
        for (int i = 0; i < length; ++i) {
            g.writeNumber(arr[i]);
        }
        g.writeEndArray();
    }

    @Override
    public final JsonSerializer withProperty(final BeanProperty property, final Boolean bool) {
        // The copy takes over this serializer's settings together with the property and the unwrap
        // flag, as other ArraySerializerBase subclasses do.
        return new LongArraySerializer(this, property, bool);
    }


    @Override
    public final void serializeContents(final Object arrObj, final JsonGenerator g, final SerializerProvider provider) throws IOException {
        // Writes elements one number at a time; the caller is responsible for starting and ending
        // the array.
        final long[] arr = (long[])arrObj;
        for (int length = arr.length, i = 0; i < length; ++i) {
            g.writeNumber(arr[i]);
        }
    }
}
