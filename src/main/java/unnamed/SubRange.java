/*
 * Holds a start index a, a size b and an object c. The constructor calls Preconditions.fail when a
 * is below 0 or b is not above 0; for example (0, 1) passes and (0, 0) fails the size check.
 */
package unnamed;

public final class SubRange {
    public final int a;
    public final int b;
    public final Object c;

    public SubRange(int i, int i2, Object bindingHolder) {
        this.a = i;
        this.b = i2;
        this.c = bindingHolder;
        if (i < 0) {
            Preconditions.fail("startIndex should be >= 0");
        }
        if (i2 <= 0) {
            Preconditions.fail("size should be > 0");
        }
    }
}
