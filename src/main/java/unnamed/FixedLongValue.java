/*
 * LongSource that returns the constructor's value on every call.
 */
package unnamed;

public final class FixedLongValue implements LongSource {
    public final long value;

    public FixedLongValue(long value) {
        this.value = value;
    }

    @Override
    public long getValue() {
        return this.value;
    }
}
