/*
 * Value object for a missing entry at a position: it equals another only when both positions
 * match, and its hash is taken from that long.
 */
package unnamed;

public final class MissingPosition implements MatchEntry {
    public final long position;

    public MissingPosition(long position) {
        this.position = position;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MissingPosition)) {
            return false;
        }
        MissingPosition other = (MissingPosition) obj;
        if (this.position == other.position) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.position);
    }

    @Override
    public final String toString() {
        // The position is passed to HashCombiner.join together with the Missing(at= and closing
        // parenthesis pieces.
        return HashCombiner.join(this.position, "Missing(at=", ")");
    }
}
