/*
 * Jackson deserializer that produces byte[] values. It accepts a base64 string, an embedded byte[]
 * object, or a JSON array of numbers; other shapes go to handleNonArray or
 * handleSingleElementUnwrapped. Array elements are written into fixed-size chunks taken from the
 * context's ArrayBuilders, and all chunks are joined once END_ARRAY is read. withResolved and the
 * second constructor create a copy that carries different null handling.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.exc.StreamReadException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.deser.NullValueProvider;
import com.fasterxml.jackson.databind.deser.std.PrimitiveArrayDeserializers;
import com.fasterxml.jackson.databind.util.ArrayBuilders;
import com.fasterxml.jackson.databind.util.PrimitiveArrayBuilder;
import java.io.IOException;

import java.util.Arrays;

public final class ByteArrayDeserializer extends PrimitiveArrayDeserializers {
    public ByteArrayDeserializer(Class cls) {
        super(cls);
    }

    public ByteArrayDeserializer(PrimitiveArrayDeserializers base, NullValueProvider nullValueProvider, Boolean bool) {
        super(base, nullValueProvider, bool);
    }

    @Override
    public final PrimitiveArrayDeserializers withResolved(NullValueProvider nullValueProvider, Boolean bool) {
        // Returns a new instance carrying the resolved null provider and flag; this one is left
        // unchanged.
        return new ByteArrayDeserializer(this, nullValueProvider, bool);
    }

    @Override
    public final Object _constructEmpty() {
        return new byte[0];
    }

    @Override
    public final Object _concat(Object first, Object second) {
        byte[] bArr = (byte[]) first;
        byte[] bArr2 = (byte[]) second;
        int length = bArr.length;
        int length2 = bArr2.length;
        // Example: [1,2] and [3]. copyOf gives [1,2,0], then arraycopy writes 3 at index 2, giving
        // [1,2,3].
        byte[] copyOf = Arrays.copyOf(bArr, length + length2);
        System.arraycopy(bArr2, 0, copyOf, length, length2);
        return copyOf;
    }

    @Override
    public final Object handleSingleElementUnwrapped(JsonParser p, DeserializationContext ctxt) throws IOException {
        JsonToken token = p.currentToken();
        // A bare number becomes a one-element array holding its byte value.
        if (token != JsonToken.VALUE_NUMBER_INT && token != JsonToken.VALUE_NUMBER_FLOAT) {
            if (token == JsonToken.VALUE_NULL) {
                NullValueProvider nullValueProvider = this._nuller;
                if (nullValueProvider != null) {
                    // When a null provider is configured, the result is the empty value, not null.
                    nullValueProvider.getNullValue(ctxt);
                    return (byte[]) getEmptyValue(ctxt);
                }
                // Without a provider, a null is checked against the context's rules for
                // primitives; if that check returns, the result is null.
                _verifyNullForPrimitive(ctxt);
                return null;
            }
            // Any other token is reported as a mismatch for the array's component type, byte.
            ctxt.handleUnexpectedToken(this._valueClass.getComponentType(), p);
            throw null;
        }
        return new byte[]{p.getByteValue()};
    }

    @Override
    public final Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException {

        JsonToken token = jp.currentToken();
        if (token == JsonToken.VALUE_STRING) {
            try {
                // A string is decoded as base64 using the context's variant.
                return jp.getBinaryValue(ctxt.getBase64Variant());
            } catch (StreamReadException e) {
                String msg = e.getOriginalMessage();
                // Only decode errors whose message mentions "base64" are reported as a bad string
                // value. Other read errors are swallowed, and the string token then reaches
                // handleNonArray below.
                if (msg.contains("base64")) {
                    String text = jp.getText();
                    ctxt.handleWeirdStringValue(byte[].class, text, msg, new Object[0]);
                    throw null;
                }
            }
        }
        if (token == JsonToken.VALUE_EMBEDDED_OBJECT) {
            Object embedded = jp.getEmbeddedObject();
            // An embedded null yields null. An embedded object that is not a byte[] falls through
            // to the array check.
            if (embedded == null) {
                return null;
            }
            if (embedded instanceof byte[]) {
                return (byte[]) embedded;
            }
        }
        if (!jp.isExpectedStartArrayToken()) {
            return (byte[]) handleNonArray(jp, ctxt);
        }
        // Reuses the context's byte builder when one exists; otherwise a fresh one is made.
        ArrayBuilders buffers = ctxt.getArrayBuilders();
        PrimitiveArrayBuilder byteArrayBuilder = buffers.getByteBuilder();
        if (byteArrayBuilder == null) {
            byteArrayBuilder = new ArrayBuilders.ByteBuilder();
        }
        // index counts the bytes filled in the current chunk, not in the whole array.
        byte[] byteArray = (byte[]) byteArrayBuilder.resetAndStart();
        int index = 0;
        try {
            while (true) {
                JsonToken next = jp.nextToken();
                if (next == JsonToken.END_ARRAY) {
                    break;
                }
                byte b;
                if (next != JsonToken.VALUE_NUMBER_INT && next != JsonToken.VALUE_NUMBER_FLOAT) {
                    if (next != JsonToken.VALUE_NULL) {
                        // Tokens that are not numbers or null are coerced to an int. The range
                        // -128 to 255 admits unsigned bytes: 200 becomes (byte)200 = -56, while
                        // 256 is rejected.
                        int value = _parseIntPrimitive(jp, ctxt);
                        if (value >= -128 && value <= 255) {
                            b = (byte) value;
                        } else {
                            ctxt.handleWeirdStringValue(this._valueClass, String.valueOf(value), "overflow, value cannot be represented as 8-bit value");
                            throw null;
                        }
                    } else {
                        NullValueProvider nullValueProvider2 = this._nuller;
                        if (nullValueProvider2 != null) {
                            // Nulls handled by the provider are skipped
                            nullValueProvider2.getNullValue(ctxt);
                            continue;
                        }
                        // Without a provider, a null element becomes 0, provided the null check
                        // returns.
                        _verifyNullForPrimitive(ctxt);
                        b = 0;
                    }
                } else {
                    b = jp.getByteValue();
                }
                // A full chunk is handed to the builder, which returns a fresh one, and index
                // restarts at 0.
                if (index >= byteArray.length) {
                    byteArray = (byte[]) byteArrayBuilder.appendCompletedChunk(byteArray, index);
                    index = 0;
                }
                byteArray[index++] = b;
            }
        } catch (Exception e) {
            // The reported element position is the buffered byte count plus the bytes in the
            // current chunk.
            throw JsonMappingException.wrapWithPath(e, byteArray, byteArrayBuilder.bufferedSize() + index);
        }
        // Joins the completed chunks and the first index bytes of the current chunk into one array
        // of exact length.
        return (byte[]) byteArrayBuilder.completeAndClearBuffer(byteArray, index);
    }
}
