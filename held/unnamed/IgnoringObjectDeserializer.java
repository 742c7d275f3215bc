package unnamed;

/**
 * Deserializer that consumes input without building anything; INSTANCE is shared and is registered
 * against Object.class.
 */
public final class IgnoringObjectDeserializer extends yo5 {
    public static final IgnoringObjectDeserializer INSTANCE = new IgnoringObjectDeserializer(Object.class);

    // Skips the current value (or the rest of the current object) and always yields null.
    @Override
    public final Object d(m61 context, dq2 parser) {
        // When positioned on a field name, the rest of the enclosing object is skipped field by
        // field. Stopping on END_OBJECT or a null token (end of input) keeps a truncated stream
        // from looping forever.
        if (parser.l0(gr2.FIELD_NAME)) {
            while (true) {
                gr2 token = parser.s0();
                if (token == null || token == gr2.END_OBJECT) {
                    break;
                }
                parser.x0();
            }
        } else {
            parser.x0();
        }
        return null;
    }

    @Override
    public final Object f(dq2 parser, m61 context, d86 deserializer) {
        // Only token types 1, 3 and 5 go to the supplied deserializer. Every other type yields
        // null without consuming anything.
        int type = parser.H();
        if (type == 1 || type == 3 || type == 5) {
            return deserializer.b(context, parser);
        }
        return null;
    }

    @Override
    public final Boolean o(xa1 config) {
        return Boolean.FALSE;
    }

    public IgnoringObjectDeserializer(Class type) {
        super(type);
    }
}
