/*
 * Jackson serializer whose kind byte picks the behavior. Kind 0 writes null, 1 delegates to a
 * JsonSerializable value, 2 writes bytes as Base64, 3 rejects null map keys, 4 writes the value's
 * toString as raw JSON, 5 writes a char array and 6 writes a field name; other kinds write an
 * empty object. The handled type given to the superclass comes from classFor, and isEmpty,
 * serialize and serializeWithType each switch on the same kind. Checked exceptions from serialize
 * are passed on undeclared through rethrow.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.WritableTypeId;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonSerializable;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.jsontype.TypeSerializer;
import com.fasterxml.jackson.databind.ser.DefaultSerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;
import java.io.IOException;

/** Serializer for several simple value kinds, selected by [kind]. */
public final class TypedValueSerializer extends StdSerializer {

    public static final TypedValueSerializer NULL_INSTANCE = new TypedValueSerializer((byte) 0);
    public static final TypedValueSerializer SERIALIZABLE_INSTANCE = new TypedValueSerializer((byte) 1);

    public final byte kind;

    /** Handled type for each serializer kind. */
    private static Class<?> classFor(byte kind) {
        // Kind 4 has no case here, so it handles Object, as do kinds 0, 3, 7 and unknown kinds.
        switch (kind) {
            case 1:
                return JsonSerializable.class;
            case 2:
                return byte[].class;
            case 3:
                return Object.class;
            case 5:
                return char[].class;
            case 6:
                return String.class;
            case 7:
                return Object.class;
            case 0:
            default:
                return Object.class;
        }
    }

    public TypedValueSerializer(byte kind) {
        super(classFor(kind));
        this.kind = kind;
    }

    @Override
    public boolean isEmpty(SerializerProvider serializerProvider, Object obj) {
        byte kind = this.kind;
        switch (kind) {
            case 1:
                JsonSerializable value = (JsonSerializable) obj;
                // Only JsonSerializable.Base values can report emptiness; any other
                // JsonSerializable is never empty.
                if (value instanceof JsonSerializable.Base) {
                    if (((JsonSerializable.Base) value).isEmpty(serializerProvider)) {
                        return true;
                    }
                }
                return false;
            case 2:
                if (((byte[]) obj).length == 0) {
                    return true;
                }
                return false;
            case 3:
            case 4:
            case 6:
            default:
                // Kinds 3, 4, 6 and unknown kinds use the superclass rule, which in Jackson treats
                // only null as empty.
                return super.isEmpty(serializerProvider, obj);
            case 5:
                if (((char[]) obj).length == 0) {
                    return true;
                }
                return false;
            // Kind 7 values are written as empty objects and always count as empty.
            case 7:
                return true;
        }
    }

    @Override
    public final void serialize(Object obj, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) {
        // The try covers every case, so IOException and other checked throwables leave through
        // rethrow without being declared.
        try {
            byte kind = this.kind;
            int i = 0;
            switch (kind) {
                case 0:
                    jsonGenerator.writeNull();
                    return;
                case 1:
                    JsonSerializable value = (JsonSerializable) obj;
                    value.serialize(jsonGenerator, serializerProvider);
                    return;
                case 2:
                    byte[] bArr = (byte[]) obj;
                    // Uses the Base64 variant from the serialization config, so the alphabet
                    // follows that setting.
                    jsonGenerator.writeBinary(serializerProvider.getConfig().getBase64Variant(), bArr, 0, bArr.length);
                    return;
                case 3:
                    DefaultSerializerProvider defaultSerializerProvider = (DefaultSerializerProvider) serializerProvider;
                    // Kind 3 writes nothing and always fails. The provider must be a
                    // DefaultSerializerProvider or the cast throws ClassCastException.
                    throw new JsonMappingException(defaultSerializerProvider.getGenerator(), "Null key for a Map not allowed in JSON (use a converting NullKeySerializer?)", (Throwable) null);
                case 4:
                    jsonGenerator.writeRawValue(obj.toString());
                    return;
                case 5:
                    char[] cArr = (char[]) obj;
                    SerializationFeature serializationFeature = SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS;
                    // With WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS on, each char becomes its own
                    // one-character string, so {'h','i'} gives ["h","i"]. With it off, the same
                    // array gives "hi".
                    if (serializerProvider.isEnabled(serializationFeature)) {
                        jsonGenerator.writeStartArray(cArr, cArr.length);
                        int length = cArr.length;
                        while (i < length) {
                            jsonGenerator.writeString(cArr, i, 1);
                            i++;
                        }
                        jsonGenerator.writeEndArray();
                        return;
                    }
                    jsonGenerator.writeString(cArr, 0, cArr.length);
                    return;
                case 6:
                    jsonGenerator.writeFieldName((String) obj);
                    return;
                default:
                    SerializationFeature serializationFeature2 = SerializationFeature.FAIL_ON_EMPTY_BEANS;
                    // With FAIL_ON_EMPTY_BEANS on, reportNoSerializer throws; otherwise the value
                    // is written as {}.
                    if (serializerProvider.isEnabled(serializationFeature2)) {
                        reportNoSerializer(serializerProvider, obj);
                        throw null;
                    }
                    jsonGenerator.writeStartObject(obj);
                    jsonGenerator.writeEndObject();
                    return;
            }
        } catch (Throwable th2) {
            throw rethrow(th2);
        }
    }

    @Override
    public void serializeWithType(Object obj, JsonGenerator jsonGenerator, SerializerProvider serializerProvider, TypeSerializer typeSer) throws IOException {
        // Each case wraps the same output as serialize in a type prefix and suffix. Their token
        // tells the TypeSerializer the shape of the value.
        byte kind = this.kind;
        int i = 0;
        switch (kind) {
            case 0:
                // Kind 0 writes a bare null with no type id.
                jsonGenerator.writeNull();
                return;
            case 1:
                JsonSerializable value = (JsonSerializable) obj;
                value.serializeWithType(jsonGenerator, serializerProvider, typeSer);
                return;
            case 2:
                byte[] bArr = (byte[]) obj;
                // The byte array is tagged as an embedded object, so the type id wraps the Base64
                // string.
                WritableTypeId binaryTypeId = typeSer.writeTypePrefix(jsonGenerator, typeSer.typeId(bArr, JsonToken.VALUE_EMBEDDED_OBJECT));
                jsonGenerator.writeBinary(serializerProvider.getConfig().getBase64Variant(), bArr, 0, bArr.length);
                typeSer.writeTypeSuffix(jsonGenerator, binaryTypeId);
                return;
            case 3:
            case 6:
            default:
                super.serializeWithType(obj, jsonGenerator, serializerProvider, typeSer);
                return;
            case 4:
                // Kind 4 reuses serialize for the raw text between prefix and suffix.
                WritableTypeId rawTypeId = typeSer.writeTypePrefix(jsonGenerator, typeSer.typeId(obj, JsonToken.VALUE_EMBEDDED_OBJECT));
                serialize(obj, jsonGenerator, serializerProvider);
                typeSer.writeTypeSuffix(jsonGenerator, rawTypeId);
                return;
            case 5:
                char[] cArr = (char[]) obj;
                SerializationFeature serializationFeature = SerializationFeature.WRITE_CHAR_ARRAYS_AS_JSON_ARRAYS;
                if (serializerProvider.isEnabled(serializationFeature)) {
                    // For the START_ARRAY shape, writeTypePrefix opens the array and
                    // writeTypeSuffix closes it, so no explicit start or end array call is made
                    // here.
                    WritableTypeId typeId = typeSer.writeTypePrefix(jsonGenerator, typeSer.typeId(cArr, JsonToken.START_ARRAY));
                    int length = cArr.length;
                    while (i < length) {
                        jsonGenerator.writeString(cArr, i, 1);
                        i++;
                    }
                    typeSer.writeTypeSuffix(jsonGenerator, typeId);
                    return;
                }
                WritableTypeId typeId2 = typeSer.writeTypePrefix(jsonGenerator, typeSer.typeId(cArr, JsonToken.VALUE_STRING));
                jsonGenerator.writeString(cArr, 0, cArr.length);
                typeSer.writeTypeSuffix(jsonGenerator, typeId2);
                return;
            case 7:
                SerializationFeature serializationFeature2 = SerializationFeature.FAIL_ON_EMPTY_BEANS;
                if (serializerProvider.isEnabled(serializationFeature2)) {
                    reportNoSerializer(serializerProvider, obj);
                    throw null;
                }
                // Prefix and suffix with nothing between them produce an object with no properties
                // of its own, carrying only the type id.
                typeSer.writeTypeSuffix(jsonGenerator, typeSer.writeTypePrefix(jsonGenerator, typeSer.typeId(obj, JsonToken.START_OBJECT)));
                return;
        }
    }

    public void reportNoSerializer(SerializerProvider serializerProvider, Object obj) throws JsonMappingException {
        // reportBadDefinition throws an exception carrying this message and the handled type, so
        // control does not return to the caller.
        String message = "No serializer found for class " + obj.getClass().getName() + " and no properties discovered to create BeanSerializer (to avoid exception, disable SerializationFeature.FAIL_ON_EMPTY_BEANS)";
        serializerProvider.reportBadDefinition(_handledType, message);
        throw null;
    }

    public TypedValueSerializer(Class cls, int i, byte b) {
        // i != 0 becomes StdSerializer's boolean argument; the kind is stored unchanged.
        super(cls, i != 0);
        this.kind = b;
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast lets the caller's inferred type be RuntimeException, so any
        // throwable, checked or not, escapes. The method never returns normally.
        throw (T) thrown;
    }
}
