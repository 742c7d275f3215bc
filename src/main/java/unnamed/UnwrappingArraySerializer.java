package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.BeanProperty;
import com.fasterxml.jackson.databind.SerializerProvider;
import java.io.IOException;

/**
 * The concrete boolean[] serializer of BooleanArraySerializer.withUnwrapping: writes the array's
 * booleans between array markers, or a lone element bare when single elements are unwrapped.
 */
public final class UnwrappingArraySerializer extends BooleanArraySerializer {
    public UnwrappingArraySerializer(BooleanArraySerializer src, BeanProperty property, Boolean unwrapSingleElement) {
        super(src, property, unwrapSingleElement);
    }

    @Override
    public void serialize(Object value, JsonGenerator generator, SerializerProvider provider) throws IOException {
        boolean[] array = (boolean[]) value;
        if (array.length == 1 && useSingleElementUnwrap(provider)) {
            serializeContents(array, generator, provider);
            return;
        }
        generator.writeStartArray(array, array.length);
        serializeContents(array, generator, provider);
        generator.writeEndArray();
    }
}
