/*
 * Jackson deserializer that turns the current JSON token into a BigDecimal, with a shared instance
 * for BigDecimal.class created in the static block. Integer and floating-point tokens use the
 * parser's decimal value, arrays go through the standard unwrapping, and any other token is
 * reported to the context as unexpected.
 */
package unnamed;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.deser.std.StdScalarDeserializer;
import java.io.IOException;

import java.math.BigDecimal;

public final class BigDecimalDeserializer extends StdScalarDeserializer<Object> {
    public static final BigDecimalDeserializer instance;

    public BigDecimalDeserializer(Class type) {
        super(type);
    }

    @Override
    public final Object deserialize(JsonParser parser, DeserializationContext context) throws IOException {
        int i = parser.currentTokenId();
        // Array tokens are unwrapped, string tokens are parsed, numeric tokens are read directly.
        if (i == 3) {
            return (BigDecimal) _deserializeFromArray(parser, context);
        }
        Class<?> cls = this._valueClass;
        if (i != 6) {
            if (i != 7 && i != 8) {
                context.handleUnexpectedToken(cls, parser);
                throw null;
            }
            return parser.getDecimalValue();
        }
        // Surrounding whitespace is trimmed. Blank or textual-null strings become null only after
        // the context's null-coercion check, and text that BigDecimal cannot parse, such as
        // "1.2.3", is reported as a weird string value.
        String trim = parser.getText().trim();
        if (_isEmptyOrTextualNull(trim)) {
            _verifyNullForScalarCoercion(context, trim);
            return null;
        }
        _verifyStringForScalarCoercion(context, trim);
        try {
            return new BigDecimal(trim);
        } catch (IllegalArgumentException e) {
            context.handleWeirdStringValue(cls, trim, "not a valid representation");
            throw null;
        }
    }

    @Override
    public final Object getEmptyValue(DeserializationContext context) {
        return BigDecimal.ZERO;
    }

    static {
        BigDecimalDeserializer bigDecimalDeserializer = new BigDecimalDeserializer(BigDecimal.class);
        instance = bigDecimalDeserializer;
    }
}
