/*
 * Clamps a long to at least floor; with a floor of 10, 3 becomes 10 and 25 stays 25.
 */
package unnamed;

import java.util.function.LongUnaryOperator;

public final class MaxLongOperator implements LongUnaryOperator {
    public final long floor;

    public MaxLongOperator(long j) {
        this.floor = j;
    }

    @Override
    public final long applyAsLong(long l) {
        return Math.max(l, this.floor);
    }
}
