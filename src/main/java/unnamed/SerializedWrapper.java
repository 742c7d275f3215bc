/*
 * A WrapperBase subtype built from a Serializable; this class adds no fields or methods.
 */
package unnamed;

import java.io.Serializable;

public final class SerializedWrapper extends WrapperBase {
    public SerializedWrapper(Serializable serializable) {}
}
