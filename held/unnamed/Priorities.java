package unnamed;

/**
 * Named aliases for three uz1 values.
 */
public abstract class Priorities {

    public static final uz1 PRIORITY_HIGH = uz1.s;

    public static final uz1 PRIORITY_MEDIUM = uz1.q;

    public static final uz1 PRIORITY_LOW = uz1.p;
}
