/*
 * A value event that holds a position in milliseconds; two SeekEvents are equal exactly when their
 * positions match.
 */
package unnamed;

public final class SeekEvent implements PlayerEvent {
    public final long positionMs;

    public SeekEvent(long positionMs) {
        this.positionMs = positionMs;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SeekEvent)) {
            return false;
        }
        SeekEvent other = (SeekEvent) o;
        // The primitive long comparison keeps equals consistent with Long.hashCode below.
        return positionMs == other.positionMs;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(positionMs);
    }

    @Override
    public final String toString() {
        return StringConcat.wrapLong(positionMs, "Seek(positionMs=", ")");
    }
}
