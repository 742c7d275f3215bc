package unnamed;

/** Steps of a data class's hashCode: add one field's hash to the running hash, then multiply. */
public final class HashUtil {
    private HashUtil() {
    }

    public static int combineHashFloat(int hash, int multiplier, float value) {
        return (hash + Float.hashCode(value)) * multiplier;
    }

    public static int mixBoolean(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    public static int combineDouble(double value, int hash, int multiplier) {
        return (hash + Double.hashCode(value)) * multiplier;
    }
}
