package unnamed;

import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.ContainerSerializer;
import com.fasterxml.jackson.databind.ser.std.ArraySerializerBase;
import com.fasterxml.jackson.databind.type.TypeFactory;
import java.lang.reflect.Array;

/**
 * Base of the primitive array serializers (LongArraySerializer): primitive elements carry no type
 * ids and need no element serializer; the copy for a property comes from withProperty.
 */
public abstract class PrimitiveArraySerializer extends ArraySerializerBase {
    protected PrimitiveArraySerializer(Class arrayType) {
        super(arrayType);
    }

    protected PrimitiveArraySerializer(ArraySerializerBase src, BeanProperty property, Boolean unwrapSingle) {
        super(src, property, unwrapSingle);
    }

    /** The serializer for the given property and single-element unwrapping setting. */
    public abstract JsonSerializer withProperty(BeanProperty property, Boolean unwrapSingle);

    @Override
    public final JsonSerializer _withResolved(BeanProperty property, Boolean unwrapSingle) {
        return withProperty(property, unwrapSingle);
    }

    @Override
    public final ContainerSerializer _withValueTypeSerializer(TypeSerializer valueTypeSerializer) {
        return this;
    }

    @Override
    public JavaType getContentType() {
        return TypeFactory.defaultInstance().constructType(handledType().getComponentType());
    }

    @Override
    public JsonSerializer getContentSerializer() {
        return null;
    }

    @Override
    public boolean hasSingleElement(Object value) {
        return Array.getLength(value) == 1;
    }

    /** Throws when the first length elements do not fit an array of arrayLength elements. */
    public static void checkArrayRange(int arrayLength, int length) {
        if (length < 0 || length > arrayLength) {
            throw new IllegalArgumentException("invalid length " + length + " for an array of " + arrayLength + " elements");
        }
    }
}
