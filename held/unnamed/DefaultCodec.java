/*
 * Creates one shared CodecHolder when the class is first loaded, from a ConfigBuilder and a byte
 * flag.
 */
package unnamed;

public abstract class DefaultCodec {
    public static final CodecHolder codec;

    static {
        ConfigBuilder builder = new ConfigBuilder((byte) 19);
        codec = new CodecHolder(builder, (byte) 1);
    }
}
