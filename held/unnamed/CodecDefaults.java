/*
 * Builds one shared CodecHolder from a ConfigBuilder when the class is first loaded.
 */
package unnamed;

public abstract class CodecDefaults {
    public static final CodecHolder DEFAULT_CODEC;

    static {
        ConfigBuilder configBuilder = new ConfigBuilder((byte) 28);
        CodecHolder codecHolder = new CodecHolder(configBuilder, (byte) 1);
        DEFAULT_CODEC = codecHolder;
    }
}
