/*
 * Compose snapshot state record holding one long offset, so the offset can be versioned per
 * snapshot. Records copy the offset when they are created or assigned.
 */
package unnamed;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.StateRecord;

public final class TimedPosition extends StateRecord {
    public long offset;

    public TimedPosition(long id, long offset) {
        super(id);
        this.offset = offset;
    }

    @Override  // unnamed.StateRecord
    public final void assign(StateRecord other) {
        other.getClass();
        this.offset = ((TimedPosition)other).offset;
    }

    @Override
    public final StateRecord create() {
        // Stamps the new record with the current snapshot's id.
        return create(Snapshot.Companion.getCurrent().getSnapshotId());
    }

    @Override
    public final StateRecord create(long id) {
        return new TimedPosition(id, this.offset);
    }
}
