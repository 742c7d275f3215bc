/*
 * Holds one shared CodecWrapper, built from the byte 18, as a static constant.
 */
package unnamed;

public abstract class ConstantsHolder {
    public static final CodecWrapper defaultFactory = new CodecWrapper((byte) 18);
}
