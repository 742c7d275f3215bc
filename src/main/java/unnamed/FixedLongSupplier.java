/*
 * Supplies the same long from get(), fixed when the object is built.
 */
package unnamed;

public final class FixedLongSupplier implements LongValueSource {
    public final long value;

    public FixedLongSupplier(long value) {
        this.value = value;
    }

    @Override
    public final long get() {
        return this.value;
    }
}
