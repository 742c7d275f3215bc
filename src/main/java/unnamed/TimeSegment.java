/*
 * An immutable time range in milliseconds with a speed divisor. The constructor requires the start
 * to come before the end. equals and hashCode compare all three fields, and toString prints each
 * one.
 */
package unnamed;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;

import java.util.Locale;
import java.util.Objects;

public final class TimeSegment {
    public final long startTimeMs;
    public final long endTimeMs;
    public final int speedDivisor;

    /**
     * The argument order is start, divisor, end, which differs from the field order. Example:
     * (1000, 2, 1000) fails the check because the start is not less than the end.
     */
    public TimeSegment(long startTimeMs, int speedDivisor, long endTimeMs) {
        // Media3's checkArgument throws IllegalArgumentException when the condition is false, so a
        // segment can never be empty or reversed.
        Assertions.checkArgument(startTimeMs < endTimeMs);
        this.startTimeMs = startTimeMs;
        this.endTimeMs = endTimeMs;
        this.speedDivisor = speedDivisor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        // The exact class match means that only TimeSegment instances compare equal.
        if (other == null || TimeSegment.class != other.getClass()) return false;
        TimeSegment segment = (TimeSegment) other;
        return startTimeMs == segment.startTimeMs
                && endTimeMs == segment.endTimeMs
                && speedDivisor == segment.speedDivisor;
    }

    @Override
    public final int hashCode() {
        // Objects.hash boxes the three fields and combines them in the same order that equals
        // compares them.
        return Objects.hash(startTimeMs, endTimeMs, speedDivisor);
    }

    @Override
    public final String toString() {
        String tag = Util.DEVICE_DEBUG_INFO;
        Locale locale = Locale.US;
        // Starts from the builder that prefixed returns for the start time and two labels, then
        // appends the end time and the speed divisor.
        return HashCombiner.prefixed(startTimeMs, "Segment: startTimeMs=", ", endTimeMs=").append(endTimeMs)
                .append(", speedDivisor=").append(speedDivisor).toString();
    }
}
