/*
 * Velocity in pixels per second packed into one long: x's raw float bits in the high 32 bits and
 * y's in the low 32. Static helpers unpack, work on each axis separately and repack, so callers
 * can stay with plain longs; equals compares the packed bits, so 0.0 and -0.0 on an axis count as
 * different.
 */
package unnamed;

public final class PxVelocity {
    public final long packedValue;

    public PxVelocity(long packedValue) {
        this.packedValue = packedValue;
    }

    // Mask bit 1 keeps the packed x, mask bit 2 keeps the packed y; otherwise the given values are used.
    public static long copy(long packed, float x, float y, int mask) {
        float newX = (mask & 1) != 0 ? Float.intBitsToFloat((int) (packed >> 32)) : x;
        float newY = (mask & 2) != 0 ? Float.intBitsToFloat((int) (packed & 4294967295L)) : y;
        // The low half is masked so a negative y, such as -1f with bits 0xBF800000, does not
        // sign-extend over x's bits.
        return (long) Float.floatToRawIntBits(newX) << 32 | Float.floatToRawIntBits(newY) & 4294967295L;
    }

    public static final float getX(long j) {
        // Shifting right by 32 and casting to int keeps only the high half, x.
        return Float.intBitsToFloat((int) (j >> 32));
    }

    public static final float getY(long j) {
        return Float.intBitsToFloat((int) (j & 4294967295L));
    }

    public static final long minus(long j, long j2) {
        float x = getX(j) - getX(j2);
        float y = getY(j) - getY(j2);
        return (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 4294967295L;
    }

    public static final long plus(long j, long j2) {
        float x = getX(j2) + getX(j);
        float y = getY(j2) + getY(j);
        return (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 4294967295L;
    }

    public static final long times(long j, float f) {
        float x = getX(j) * f;
        float y = getY(j) * f;
        return (long) Float.floatToRawIntBits(x) << 32 | Float.floatToRawIntBits(y) & 4294967295L;
    }

    public static String format(long j) {
        // A value with x 1.5 and y -2 prints as (1.5, -2.0) px/sec.
        return "(" + getX(j) + ", " + getY(j) + ") px/sec";
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj instanceof PxVelocity) {
            long other = ((PxVelocity) obj).packedValue;
            if (this.packedValue == other) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(packedValue);
    }

    @Override
    public final String toString() {
        return format(packedValue);
    }
}
