package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

public abstract class Lazies {
    public static final Lazy first;
    public static final Lazy second;

    static {
        byte b = 27;
        // Each value is built on first access. The default Kotlin lazy synchronizes that first
        // build.
        first = LazyKt.lazy(new ListSerializerFactory(b));
        second = LazyKt.lazy(new ListSerializerFactory((byte) 28));
    }
}
