package unnamed;

/**
 * A test over five int arguments whose meanings are set by each implementation.
 */
public interface IntQuintPredicate {
    boolean test(int i, int i2, int i3, int i4, int i5);
}
