/*
 * A versioned record holding an owner, a sequence index and a reference count. copyWithId makes a
 * new record under another id that keeps only the owner, while copyFrom takes all three fields
 * from another record while holding the shared Locks.LOCK.
 */
package unnamed;

import kotlin.Unit;

public final class SyncedNode extends VersionedRecord {

    public int sequenceIndex;

    public int refCount;

    public NodeOwner owner;

    public SyncedNode(long id, NodeOwner nodeOwner) {
        super(id);
        this.owner = nodeOwner;
    }

    @Override
    public final VersionedRecord copyWithId(long id) {
        // Only the owner carries over; sequenceIndex and refCount start at 0 in the new record.
        return new SyncedNode(id, this.owner);
    }

    @Override
    public final void copyFrom(VersionedRecord record) {
        Object lock = Locks.LOCK;
        // All three fields are copied while holding Locks.LOCK, so other code holding the same
        // lock never sees them half copied.
        synchronized (lock) {
            this.owner = ((SyncedNode) record).owner;
            this.sequenceIndex = ((SyncedNode) record).sequenceIndex;
            this.refCount = ((SyncedNode) record).refCount;
            Unit unit = Unit.INSTANCE;
        }
    }
}
