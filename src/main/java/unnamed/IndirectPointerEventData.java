/*
 * Wraps a single long that holds a pointer id, a validity bit and a position stored as two 16-bit
 * integers. The static methods pack and unpack those fields directly on the raw long. The instance
 * only boxes the value and compares by it.
 */
package unnamed;

public final class IndirectPointerEventData {
    public final long packedValue;

    public IndirectPointerEventData(long packedValue) {
        this.packedValue = packedValue;
    }

    public static final IndirectPointerEventData box(long packedValue) {
        return new IndirectPointerEventData(packedValue);
    }

    // Low 32 bits: id shifted left by one with the lowest bit set; high 32 bits: x and y as 16-bit integers
    public static long pack(long id, long position) {
        // Truncates the x float to an int, then narrows it to a short, so fractions are dropped
        // and values outside the short range wrap.
        short x = (short) (int) Float.intBitsToFloat((int) (position >> 32));
        // Example: id 5 at position (3.7, -2.0). The low half is 5<<1|1 = 11, x becomes 3 and y
        // becomes -2. The high half is 0x0003FFFE. Id bits above bit 30 are dropped.
        return (id & 0x7fffffffL) << 1 | 1L
                | (long) ((short) (int) Float.intBitsToFloat((int) (position & 0xffffffffL)) & 0xffff | x << 16) << 32;
    }

    public static final boolean isValid(long value) {
        // pack always sets this bit, so only a long with a clear low bit, such as 0, counts as
        // invalid.
        return (value & 1L) != 0L;
    }

    public static final long getPosition(long value) {
        int i = (int) (value >>> 32);
        // The short casts sign-extend each 16-bit half before it is turned into float bits.
        // Continuing the example, 0x0003FFFE unpacks to x 3.0 and y -2.0, with x in the high half.
        long x = Float.floatToRawIntBits((short) (i >>> 16));
        return Float.floatToRawIntBits((short) (i & 0xffff)) & 0xffffffffL | x << 32;
    }

    public static final long getId(long value) {
        // The mask removes the position bits that the shift moves into the upper range, which
        // leaves the 31-bit id.
        return value >> 1 & 0x7fffffffL;
    }

    public long getPackedValue() {
        return this.packedValue;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IndirectPointerEventData && this.packedValue == ((IndirectPointerEventData) other).getPackedValue();
    }

    @Override
    public int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public String toString() {
        return StringConcat.wrap(this.packedValue, "IndirectPointerEventData(packedValue=", ")");
    }
}
