/*
 * Base for a JSON format that pairs a configuration with a serializers module. encodeToString
 * writes a value into a fresh writer and releases that writer afterwards. decodeFromString reads a
 * whole string into a value through a lexer-backed decoder.
 */
package unnamed;

public abstract class JsonFormat {
    /**
     * This is a shared default instance, built with an empty serializers module.
     */
    public static final DefaultJsonFormat DEFAULT = new DefaultJsonFormat(new JsonConfiguration(false, false, true, "    ", "type", true, ClassDiscriminatorMode.POLYMORPHIC), SerializersModules.EMPTY);
    public final JsonConfiguration configuration;
    public final SerializersModule module;
    public final LayerRef scratch;

    public JsonFormat(JsonConfiguration configuration, SerializersModule serializersModule) {
        this.configuration = configuration;
        this.module = serializersModule;
        this.scratch = new LayerRef((byte) 17);
    }

    public final String encodeToString(KSerializer serializer, Object value) {
        RecursiveWalker writer = new RecursiveWalker((byte) 0);
        try {
            ActionButton.encode(this, writer, serializer, value);
            return writer.toString();
        } finally {
            writer.release();
        }
    }

    public final Object decodeFromString(KSerializer deserializer, String string) {
        DecodeSession lexer = ComposeWidgets.createFromName(this, string);
        StreamDecoder input = new StreamDecoder(this, WriteMode.OBJ, lexer, deserializer.getDescriptor(), null);
        Object tDecodeSerializableValue = input.decode(deserializer);
        // finish() runs only after decode has returned, so a decode that throws skips it.
        lexer.finish();
        return tDecodeSerializableValue;
    }
}
