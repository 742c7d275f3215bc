package unnamed;

public abstract class ClassLoaderProbe {
    public static final int VALUE;

    static {
        VALUE = 0;
        // Probes the lookup once at class initialization; any failure is ignored.
        try {
            // A non-null result throws, but the empty catch swallows it, so initialization
            // succeeds either way.
            if (com.fasterxml.jackson.databind.util.ClassUtil.isLocalType(ClassLoaderProbe.class, false) != null) {
                throw new ClassCastException();
            }
        } catch (Throwable ignored) {
        }
    }
}
