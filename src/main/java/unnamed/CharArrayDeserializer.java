package unnamed;

import com.fasterxml.jackson.core.Base64Variants;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.NullValueProvider;
import com.fasterxml.jackson.databind.deser.std.PrimitiveArrayDeserializers;
import java.io.IOException;

import java.util.Arrays;

public final class CharArrayDeserializer extends PrimitiveArrayDeserializers {
    @Override // unnamed.PrimitiveArrayDeserializers
    public final Object _concat(Object oldValue, Object newValue) {
        char[] oldChars = (char[]) oldValue;
        char[] newChars = (char[]) newValue;
        int length = oldChars.length;
        int length2 = newChars.length;
        char[] combined = Arrays.copyOf(oldChars, length + length2);
        System.arraycopy(newChars, 0, combined, length, length2);
        return combined;
    }

    @Override // unnamed.PrimitiveArrayDeserializers
    public final Object _constructEmpty() {
        return new char[0];
    }

    @Override // unnamed.PrimitiveArrayDeserializers
    public final Object handleSingleElementUnwrapped(JsonParser parser, DeserializationContext deserializationContext) throws IOException {
        deserializationContext.handleUnexpectedToken(this._valueClass, parser);
        throw null;
    }

    @Override // unnamed.PrimitiveArrayDeserializers
    public final PrimitiveArrayDeserializers withResolved(NullValueProvider nullValueProvider, Boolean unwrapSingle) {
        return this;
    }

    @Override // unnamed.PrimitiveArrayDeserializers
    public final Object deserialize(JsonParser parser, DeserializationContext deserializationContext) throws IOException {
        if (parser.hasToken(JsonToken.VALUE_STRING)) {
            char[] textCharacters = parser.getTextCharacters();
            int textOffset = parser.getTextOffset();
            int textLength = parser.getTextLength();
            char[] result = new char[textLength];
            System.arraycopy(textCharacters, textOffset, result, 0, textLength);
            return result;
        }
        if (parser.isExpectedStartArrayToken()) {
            StringBuilder sb = new StringBuilder(64);
            while (true) {
                JsonToken nextToken = parser.nextToken();
                if (nextToken != JsonToken.END_ARRAY) {
                    String text;
                    if (nextToken == JsonToken.VALUE_STRING) {
                        text = parser.getText();
                    } else if (nextToken == JsonToken.VALUE_NULL) {
                        NullValueProvider nullValueProvider = this._nuller;
                        if (nullValueProvider != null) {
                            nullValueProvider.getNullValue(deserializationContext);
                            continue;
                        }
                        _verifyNullForPrimitive(deserializationContext);
                        text = "\u0000";
                    } else {
                        deserializationContext.handleUnexpectedToken(Character.TYPE, parser);
                        throw null;
                    }
                    if (text.length() != 1) {
                        deserializationContext.reportInputMismatch(this, "Cannot convert a JSON String of length %d into a char element of char array", Integer.valueOf(text.length()));
                        throw null;
                    }
                    sb.append(text.charAt(0));
                } else {
                    return sb.toString().toCharArray();
                }
            }
        } else if (parser.hasToken(JsonToken.VALUE_EMBEDDED_OBJECT)) {
            Object embeddedObject = parser.getEmbeddedObject();
            if (embeddedObject == null) {
                return null;
            }
            if (embeddedObject instanceof char[]) {
                return (char[]) embeddedObject;
            }
            if (embeddedObject instanceof String) {
                return ((String) embeddedObject).toCharArray();
            }
            if (embeddedObject instanceof byte[]) {
                return Base64Variants.getDefaultVariant().encode((byte[]) embeddedObject, false).toCharArray();
            }
        }
        deserializationContext.handleUnexpectedToken(this._valueClass, parser);
        throw null;
    }

    public CharArrayDeserializer(Class cls) {
        super(cls);
    }
}
