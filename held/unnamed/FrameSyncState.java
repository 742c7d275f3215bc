/*
 * Keeps per-frame sync parameters: a keyed queue, a start time that begins at -1, a target, two
 * offsets, weights and a packed key. updateTarget forwards values to a target at most once per
 * frame time, and setParams stores new parameters and reports whether anything changed.
 */
package unnamed;

public final class FrameSyncState {

    public final IntKeyMap queue;
    public long startTime;
    public SyncTarget target;
    public long offsetA;
    public long offsetB;
    public float[] weights;
    public long packedKey;

    public FrameSyncState() {
        IntKeyMap map = IntKeyMaps.DEFAULT;
        this.queue = new IntKeyMap();
        this.startTime = -1L;
        this.offsetA = 0L;
        this.offsetB = 0L;
    }

    public final void updateTarget(SyncTarget target, long first, long second, float[] values, long frameTime) {
        // Forwards only when the frame time moved on or the target was never updated.
        if (frameTime - target.lastFrameTime > 0 || target.lastFrameTime == Long.MIN_VALUE) {
            target.lastFrameTime = frameTime;
            target.update(target.primary, target.secondary, first, second, values);
        }
    }

    // Stores the given parameters and reports whether any of them changed.
    public final boolean setParams(long newOffsetB, long newOffsetA, float[] newWeights, int high, int low) {
        boolean z = false;
        if (!Packed.areEqual(newOffsetA, this.offsetA)) {
            this.offsetA = newOffsetA;
            z = true;
        }
        if (!Packed.areEqual(newOffsetB, this.offsetB)) {
            this.offsetB = newOffsetB;
            z = true;
        }
        if (newWeights != null) {
            this.weights = newWeights;
            z = true;
        }
        // Masking low stops sign extension: high 1 and low -1 give 0x1FFFFFFFF, where an unmasked
        // low would give -1.
        long packed = ((long) high << 32) | (((long) low) & 0xFFFFFFFFL);
        if (packed != this.packedKey) {
            this.packedKey = packed;
            return true;
        }
        return z;
    }
}
