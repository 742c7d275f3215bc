package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

/**
 * Stateless singleton: every Decline equals every other, so hashCode is constant.
 */
public final class Decline implements DefaultsHolder {
    public static final Decline INSTANCE = new Decline();
    /**
     * PUBLICATION may run the factory more than once under contention, but every caller gets the
     * first stored value.
     */
    public static final Lazy serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new FilesSerializerFactory((byte) 15));

    @Override
    public final boolean equals(Object obj) {
        return this == obj || (obj instanceof Decline);
    }

    @Override
    public final int hashCode() {
        return -999892856;
    }

    public final ds2 serializer() {
        return (ds2) serializerLazy.getValue();
    }

    @Override
    public final String toString() {
        return "Decline";
    }
}
