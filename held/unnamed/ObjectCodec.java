/*
 * Reads the DecodedValue that a Composer2 holds under the shared codec key.
 */
package unnamed;

public abstract class ObjectCodec {
  public static final CodecAdapter codec = new CodecAdapter(new TaggedFactory((byte) 21));

  public static DecodedValue decode(Composer2 composer) {
    return (DecodedValue) composer.get(codec);
  }
}
