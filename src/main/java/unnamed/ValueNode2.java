/*
 * Snapshot state record holding a single value. assign copies the value from another record of
 * this type, and both create methods return a new record with the same value, tagged with the
 * current snapshot's id or a given one.
 */
package unnamed;

import androidx.compose.runtime.snapshots.Snapshot;
import androidx.compose.runtime.snapshots.StateRecord;

public final class ValueNode2 extends StateRecord {
    public Object value;

    public ValueNode2(long j, Object obj) {
        super(j);
        this.value = obj;
    }

    @Override // unnamed.StateRecord
    public final void assign(StateRecord stateRecord) {
        stateRecord.getClass();
        // The cast requires the other record to be a ValueNode2.
        this.value = ((ValueNode2) stateRecord).value;
    }

    @Override
    public final StateRecord create() {
        return create(Snapshot.Companion.getCurrent().getSnapshotId());
    }

    @Override // unnamed.StateRecord
    public final StateRecord create(long j) {
        return new ValueNode2(j, this.value);
    }
}
