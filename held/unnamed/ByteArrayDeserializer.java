package unnamed;

import java.util.Arrays;

/**
 * Reads byte[] from a base64 string, an embedded byte[] or a JSON array of numbers.
 */
public final class ByteArrayDeserializer extends ArrayDeserializerBase {
    public ByteArrayDeserializer(Class cls) {
        super(cls);
    }

    public ByteArrayDeserializer(ArrayDeserializerBase base, NullValueProvider nullValueProvider, Boolean bool) {
        super(base, nullValueProvider, bool);
    }

    @Override
    public final ArrayDeserializerBase withResolved(NullValueProvider nullValueProvider, Boolean bool) {
        return new ByteArrayDeserializer(this, nullValueProvider, bool);
    }

    @Override
    public final Object getEmptyValue() {
        return new byte[0];
    }

    /**
     * Returns a new array with second appended after first. For example, lengths 3 and 2 give a
     * length of 5, with second starting at index 3.
     */
    @Override
    public final Object concat(Object first, Object second) {
        byte[] bArr = (byte[]) first;
        byte[] bArr2 = (byte[]) second;
        int length = bArr.length;
        int length2 = bArr2.length;
        byte[] copyOf = Arrays.copyOf(bArr, length + length2);
        System.arraycopy(bArr2, 0, copyOf, length, length2);
        return copyOf;
    }

    @Override
    public final Object handleSingleElementUnwrapped(DeserializationContext ctxt, JsonParser p) {
        JsonToken token = p.currentToken();
        if (token != JsonToken.VALUE_NUMBER_INT && token != JsonToken.VALUE_NUMBER_FLOAT) {
            if (token == JsonToken.VALUE_NULL) {
                NullValueProvider nullValueProvider = this.nullProvider;
                if (nullValueProvider != null) {
                    nullValueProvider.getNullValue(ctxt);
                    return (byte[]) emptyValue(ctxt);
                }
                verifyNullForPrimitive(ctxt);
                return null;
            }
            ctxt.handleUnexpectedToken(this.valueClass.getComponentType(), p);
            throw null;
        }
        return new byte[]{p.getByteValue()};
    }

    @Override
    public final Object deserialize(DeserializationContext ctxt, JsonParser jp) {

        JsonToken token = jp.currentToken();
        if (token == JsonToken.VALUE_STRING) {
            try {
                // A base64 decoding failure is reported as a weird string value. Other parse
                // failures fall through to the checks below.
                return jp.getBinaryValue(ctxt.config.base.defaultBase64);
            } catch (TokenParseException e) {
                String msg = e.getOriginalMessage();
                if (msg.contains("base64")) {
                    String text = jp.getText();
                    ctxt.handleWeirdStringValue(byte[].class, text, msg, new Object[0]);
                    throw null;
                }
            }
        }
        if (token == JsonToken.VALUE_EMBEDDED_OBJECT) {
            Object embedded = jp.getEmbeddedObject();
            // A null embedded object yields null. A non-byte[] object falls through to array
            // handling.
            if (embedded == null) {
                return null;
            }
            if (embedded instanceof byte[]) {
                return (byte[]) embedded;
            }
        }
        if (!jp.isExpectedStartArrayToken()) {
            return (byte[]) handleNonArray(ctxt, jp);
        }
        // The builder is cached on the context buffers and reused across calls.
        ContextBuffers buffers = ctxt.getBuffers();
        ChunkedArrayBuilder byteArrayBuilder = (TypedChunkedArrayBuilder) buffers.byteBuilder;
        if (byteArrayBuilder == null) {
            byteArrayBuilder = new TypedChunkedArrayBuilder((byte) 1);
            buffers.byteBuilder = byteArrayBuilder;
        }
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
                        // Other tokens are parsed as an int. Accepting -128..255 lets unsigned
                        // values wrap, so 255 becomes -1 and 200 becomes -56.
                        int value = parseIntPrimitive(ctxt, jp);
                        if (value >= -128 && value <= 255) {
                            b = (byte) value;
                        } else {
                            ctxt.handleWeirdStringValue(this.valueClass, String.valueOf(value), "overflow, value cannot be represented as 8-bit value");
                            throw null;
                        }
                    } else {
                        NullValueProvider nullValueProvider2 = this.nullProvider;
                        if (nullValueProvider2 != null) {
                            // Nulls handled by the provider are skipped
                            nullValueProvider2.getNullValue(ctxt);
                            continue;
                        }
                        verifyNullForPrimitive(ctxt);
                        // Without a provider, a null element becomes 0 once verifyNullForPrimitive
                        // allows it.
                        b = 0;
                    }
                } else {
                    b = jp.getByteValue();
                }
                // When the current chunk is full, it is handed to the builder. index counts only
                // within the current chunk.
                if (index >= byteArray.length) {
                    byteArray = (byte[]) byteArrayBuilder.appendCompletedChunk(index, byteArray);
                    index = 0;
                }
                byteArray[index++] = b;
            }
        } catch (Exception e) {
            // The reported position is the total number of elements read: buffered chunks plus the
            // current chunk.
            throw JsonMappingException.wrapWithPath(e, byteArray, byteArrayBuilder.bufferedEntryCount + index);
        }
        // Joins the buffered chunks with the first index bytes of the current chunk.
        return (byte[]) byteArrayBuilder.completeAndClearBuffer(index, byteArray);
    }
}
