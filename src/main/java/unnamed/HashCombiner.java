package unnamed;

/**
 * The shared steps of generated hashCode and toString bodies: a hash step adds a field's hash to
 * the running hash and multiplies by the factor; the text steps join a prefix, a value and a suffix.
 */
public final class HashCombiner {
    private HashCombiner() {
    }

    public static int hashLong(long value, int hash, int factor) {
        return (hash + Long.hashCode(value)) * factor;
    }

    public static int combineLong(long value, int hash, int factor) {
        return hashLong(value, hash, factor);
    }

    public static int hashBoolean(int hash, int factor, boolean value) {
        return (hash + Boolean.hashCode(value)) * factor;
    }

    public static int combine(int hash, int factor, boolean value) {
        return hashBoolean(hash, factor, value);
    }

    public static int mix(int hash, int factor, boolean value) {
        return hashBoolean(hash, factor, value);
    }

    public static int combineBoolean(int hash, int factor, boolean value) {
        return hashBoolean(hash, factor, value);
    }

    public static String combine(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String join(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static String wrap(long value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    public static StringBuilder builderWith(long value, String prefix, String next) {
        return new StringBuilder(prefix).append(value).append(next);
    }

    public static StringBuilder beginFields(long value, String prefix, String next) {
        return builderWith(value, prefix, next);
    }

    public static StringBuilder prefixed(long value, String prefix, String next) {
        return builderWith(value, prefix, next);
    }

    public static String finish(StringBuilder sb, int value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }

    public static String concat(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    public static void throwUnsupported(Object message) {
        throw new UnsupportedOperationException(String.valueOf(message));
    }
}
