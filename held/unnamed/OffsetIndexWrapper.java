/*
 * Output buffer that forwards cue queries to a delegate timeline shifted by offsetUs, and hands
 * itself back to a pool or owner when recycled. Times passed in lose offsetUs and times returned
 * gain it, e.g. offsetUs 1000000 turns getCues(1500000) into a delegate query at 500000.
 */
package unnamed;

import java.util.List;

public final class OffsetIndexWrapper extends OutputBuffer implements CueTimeline {
    /**
     * 0 from the no-argument constructor, 1 from the owner constructor; selects the recycle path.
     */
    public final byte kind;
    
    public Object owner;
    
    public long offsetUs;
    public CueTimeline delegate;
    
    @Override
    public final int getIndexForTime(long timeUs) {
        // Every query throws NullPointerException while delegate is unset, as after reset.
        CueTimeline delegate = this.delegate;
        delegate.getClass();
        return delegate.getIndexForTime(timeUs - this.offsetUs);
    }
    
    @Override
    public final long getTimeUsForIndex(int index) {
        CueTimeline delegate = this.delegate;
        delegate.getClass();
        return delegate.getTimeUsForIndex(index) + this.offsetUs;
    }
    
    @Override
    public final void reset() {
        flags = 0;
        timeUs = 0L;
        skippedOutput = false;
        this.delegate = null;
    }
    
    public OffsetIndexWrapper(OutputBufferOwner owner) {
        super();
        this.kind = (byte) 1;
        this.owner = owner;
    }
    
    public OffsetIndexWrapper() {
        super();
        this.kind = (byte) 0;
    }
    
    @Override
    public final void recycle() {
        switch (kind) {
            case 0: {
                // Needs owner set to a Message2 whose target is a BufferPool; the no-argument
                // constructor leaves owner null.
                BufferPool pool = (BufferPool) ((Message2) owner).target;
                // Reset first so a pooled buffer carries no flags, time or delegate from its last
                // use.
                reset();
                pool.availableBuffers.add(this);
                return;
            }
            default:
                ((OutputBufferOwner) owner).releaseOutputBuffer(this);
                return;
        }
    }
    
    @Override
    public final List getCues(long timeUs) {
        CueTimeline delegate = this.delegate;
        delegate.getClass();
        return delegate.getCues(timeUs - this.offsetUs);
    }
    
    @Override
    public final int getCount() {
        CueTimeline delegate = this.delegate;
        delegate.getClass();
        return delegate.getCount();
    }
}
