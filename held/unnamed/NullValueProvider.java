package unnamed;

/**
 * Supplies the value used in place of an explicit null token.
 */
public interface NullValueProvider {
   Object getNullValue(m61 ctxt);
}
