/*
 * Serializable base for value types: subclasses define compatibility, narrowing and wrapping,
 * while encode throws unless overridden and canonical returns this.
 */
package unnamed;

import java.io.Serializable;

public abstract class ValueType implements Serializable {
    public abstract boolean isCompatibleWith(ValueType valType);

    public abstract ValueType narrow(Class cls);

    public abstract ValueHolder wrap(Object obj);

    public Object encode(Object obj) {
        throw new UnsupportedOperationException();
    }

    public ValueType canonical() {
        return this;
    }
}
