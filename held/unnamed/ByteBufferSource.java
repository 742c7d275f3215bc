package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

import kotlin.ranges.RangesKt;

// Adapter to read from a `ByteBuffer` as a byte source
public final class ByteBufferSource implements wl5 {
    public final ByteBuffer buffer;
    public final int limit;

    /**
     * Slice so that reading does not move the original buffer's position
     */
    public ByteBufferSource(ByteBuffer buffer) {
        // Slice so that reading does not move the original buffer's position
        this.buffer = buffer.slice();
        this.limit = this.buffer.capacity();
    }

    // Copies up to byteCount bytes of the remaining slice into the sink
    @Override
    public final long o(Buffer2 sink, long byteCount) {
        if (this.buffer.position() == this.limit) {
            return -1L; // no more data
        }
        // Moves the limit to cap the read. For example, position 10, byteCount 100 and limit 50
        // give a new limit of 50.
        int trySize = this.buffer.position() + (int) RangesKt.coerceAtMost(byteCount, (long) (this.limit - this.buffer.position()));
        ((Buffer) this.buffer).limit(trySize);
        return sink.write(this.buffer);
    }

    @Override
    public final void close() {
        // No-op
    }

    @Override
    public final c26 a() {
        return c26.d;
    }
}
