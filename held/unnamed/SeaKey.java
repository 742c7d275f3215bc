/*
 * Value key made of an actor id, a timestamp and a list of impacts, with equality and hashing over
 * all three.
 */
package unnamed;

import java.util.List;

public final class SeaKey {
    public final xd2 impacts;

    public final int actor;

    public final long timestamp;

    public SeaKey(int actor, long timestamp, List impacts) {
        // The impacts list is converted with xd2.k before it is stored.
        this.impacts = xd2.k(impacts);
        this.actor = actor;
        this.timestamp = timestamp;
    }

    @Override
    public final boolean equals(Object root) {
        if (this == root) {
            return true;
        }
        if (!(root instanceof SeaKey)) {
            return false;
        }
        SeaKey other = (SeaKey) root;
        return UiHelpers.listEquals(this.impacts, other.impacts) && this.actor == other.actor && this.timestamp == other.timestamp;
    }

    @Override
    public final int hashCode() {
        // The hash takes impacts, adds actor, multiplies each step by 31, then adds
        // HashUtils.hashLong(timestamp); for an impacts hash of 1 and actor 2 the prefix is (31 +
        // 2) * 31 = 1023.
        int i = (this.impacts.hashCode() * 31 + this.actor) * 31;
        return HashUtils.hashLong(this.timestamp) + i;
    }
}
