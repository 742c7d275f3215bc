package unnamed;

import java.math.BigDecimal;

/**
 * Reads BigDecimal values from array, string or numeric tokens; any other token is reported as
 * unexpected.
 */
public final class BigDecimalDeserializer extends ScalarDeserializer {
    public static final BigDecimalDeserializer instance;

    public BigDecimalDeserializer(Class type) {
        super(type);
    }

    @Override
    public final Object deserialize(DeserializerContext context, TokenReader parser) {
        int i = parser.currentTokenId();
        // Array tokens are unwrapped, string tokens are parsed, numeric tokens are read directly.
        if (i == 3) {
            return (BigDecimal) deserializeFromArray(context, parser);
        }
        Class<?> cls = this.valueClass;
        if (i != 6) {
            if (i != 7 && i != 8) {
                context.reportUnexpectedToken(cls, parser);
                throw null;
            }
            return parser.decimalValue();
        }
        // Surrounding whitespace is dropped, so " 1.50 " parses as 1.50; a blank string yields
        // null after handleBlank.
        String trim = parser.text().trim();
        if (TextChecks.isEmptyOrNull(trim)) {
            handleBlank(context, trim);
            return null;
        }
        checkNumericString(context, trim);
        try {
            return new BigDecimal(trim);
        } catch (IllegalArgumentException e) {
            context.reportInvalidString(cls, trim, "not a valid representation");
            throw null;
        }
    }

    @Override
    public final Object getEmptyValue(DeserializerContext context) {
        // The empty value is zero, not null.
        return BigDecimal.ZERO;
    }

    static {
        BigDecimalDeserializer bigDecimalDeserializer = new BigDecimalDeserializer(BigDecimal.class);
        instance = bigDecimalDeserializer;
    }
}
