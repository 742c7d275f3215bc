package unnamed;

/**
 * Base of SerializedWrapper. Its one subclass calls only the no-argument constructor and reads no
 * member, so the base holds nothing.
 */
public abstract class WrapperBase {
}
