/*
 * Sink wrapper that runs in one of two modes. Mode 0 forwards to a delegate CollectorRef and
 * catches each IOException. It then sets closed and reports the exception to a MultiCaseLambda
 * instead of throwing, so later writes are quietly discarded. Mode 1 writes straight into the
 * owner's DiskJournal through a SinkState opened on the journal's file. In mode 1, close runs
 * once: it swaps the SinkState's timeout for CLOSED and then cancels the old timeout and clears
 * its deadline.
 */
package unnamed;

import java.io.IOException;

public final class SinkWrapper implements CollectorRef {
    /**
     * In mode 0 this is set after the first failure, and in mode 1 it is set by close. Once it is
     * set, writes are discarded or refused.
     */
    public boolean closed;
    public final Object delegate;
    public final byte kind;
    public final Object owner;

    /**
     * Opens a sink on the journal's file and wraps it in a SinkState, which also serves as this
     * wrapper's timeout.
     */
    public SinkWrapper(SinkOwner sinkOwner) {
        kind = 1;
        this.owner = sinkOwner;
        this.delegate = new SinkState(((DiskJournal) sinkOwner.holder.journal).file.openSink());
    }

    @Override // unnamed.CollectorRef
    public final TimeoutState timeout() {
        byte kind = this.kind;
        Object delegate = this.delegate;
        switch (kind) {
            case 0:
                return ((CollectorRef) delegate).timeout();
            default:
                // In mode 1 the SinkState itself is the timeout, so close can replace its timeout
                // field.
                return (SinkState) delegate;
        }
    }

    @Override // unnamed.CollectorRef
    public final void close() {
        byte kind = this.kind;
        Object delegate = this.delegate;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                try {
                    // The unreachable throw makes the IOException catch legal even though the
                    // delegate call declares no IOException.
                    if (false) {
                        throw (IOException) null;
                    }
                    ((CollectorRef) delegate).close();
                    return;
                } catch (IOException e) {
                    // The flag is set before the callback, so any write that arrives afterwards is
                    // discarded rather than sent to a broken delegate.
                    this.closed = true;
                    ((MultiCaseLambda) owner).invoke(e);
                    return;
                }
            default:
                SinkOwner sinkOwner = (SinkOwner) owner;
                // A second close does nothing because of this flag.
                if (!this.closed) {
                    this.closed = true;
                    SinkState sinkState = (SinkState) delegate;
                    TimeoutState oldTimeout = sinkState.timeout;
                    // The timeout is replaced with CLOSED before the old one is cancelled, so the
                    // SinkState never exposes a cancelled timeout.
                    sinkState.timeout = TimeoutState.CLOSED;
                    oldTimeout.cancelTimeout();
                    oldTimeout.clearDeadline();
                    sinkOwner.state = 3;
                    return;
                }
                return;
        }
    }

    @Override // unnamed.CollectorRef
    public final void flush() {
        byte kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    ((CollectorRef) delegate).flush();
                    return;
                } catch (IOException e2) {
                    this.closed = true;
                    ((MultiCaseLambda) owner).invoke(e2);
                    return;
                }
            default:
                // After close, flush in mode 1 does nothing instead of touching the journal.
                if (!this.closed) {
                    ((DiskJournal) ((SinkOwner) owner).holder.journal).flush();
                    return;
                }
                return;
        }
    }

    @Override // unnamed.CollectorRef
    public final void write(Buffer2 buffer, long byteCount) {
        byte kind = this.kind;
        Object owner = this.owner;
        switch (kind) {
            case 0:
                if (this.closed) {
                    // Consumes the bytes even though nothing is written, so the caller's buffer
                    // drains as if the write had succeeded.
                    buffer.discard(byteCount);
                    return;
                }
                try {
                    if (false) {
                        throw (IOException) null;
                    }
                    ((CollectorRef) delegate).write(buffer, byteCount);
                    return;
                } catch (IOException e) {
                    this.closed = true;
                    ((MultiCaseLambda) owner).invoke(e);
                    return;
                }
            default:
                if (!this.closed) {
                    // Checks that byteCount fits within the buffer's size before the journal
                    // write.
                    ByteRangeChecks.checkRange(buffer.size, 0L, byteCount);
                    ((DiskJournal) ((SinkOwner) owner).holder.journal).write(buffer, byteCount);
                    return;
                }
                // A write after close in mode 1 goes to Logger2.warn instead of the journal.
                Logger2.warn("closed");
                return;
        }
    }

    public SinkWrapper(CollectorRef collectorRef, MultiCaseLambda multiCaseLambda) {
        kind = 0;
        this.delegate = collectorRef;
        this.owner = multiCaseLambda;
    }
}
