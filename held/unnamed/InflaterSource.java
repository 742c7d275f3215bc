/*
 * Reads compressed bytes from a buffered source and inflates them into the sink's tail segment,
 * returning the count produced per call or -1 once the stream ends. Input is handed to the
 * Inflater straight from the source's head segment, and pendingBytes records how much of it the
 * Inflater still holds, so only the bytes it really consumed are skipped from the source. close
 * ends the Inflater before closing the source and does nothing on repeat calls.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class InflaterSource implements wl5 {
    public final Inflater inflater;
    // Bytes handed to the inflater that have not been skipped in the source yet.
    public int pendingBytes;
    public boolean closed;
    public final vx4 source;

    public InflaterSource(vx4 byteReader, Inflater inflater) {
        this.source = byteReader;
        this.inflater = inflater;
    }

    @Override
    public void close() {
        if (this.closed) {
            return;
        }
        this.inflater.end();
        this.closed = true;
        this.source.close();
    }

    @Override
    public c26 a() {
        return this.source.c.a();
    }

    @Override
    public long o(q00 sink, long byteCount) {
        try {
            while (byteCount >= 0L) {
                if (!closed) {
                    vx4 reader = this.source;
                    Inflater inflater = this.inflater;
                    long inflated;
                    if (byteCount != 0L) {
                        try {
                            w95 tail = sink.T(1);
                            // Caps the read at the free room in an 8192-byte segment: with tail.c
                            // at 8000 and byteCount 1000, toRead is 192.
                            int toRead = (int) Math.min(byteCount, 8192 - tail.c);
                            // New input is set only after the Inflater has used up the previous
                            // segment, and only when reader.p() is false.
                            if (inflater.needsInput() && !reader.p()) {
                                w95 head = reader.e.c;
                                int limit = head.c;
                                int pos = head.b;
                                int available = this.pendingBytes = limit - pos;
                                inflater.setInput(head.a, pos, available);
                            }
                            int count = inflater.inflate(tail.a, tail.c, toRead);
                            int pending = this.pendingBytes;
                            if (pending != 0) {
                                // Skips exactly what the Inflater took: with 100 pending and 30
                                // remaining, 70 bytes are skipped and pendingBytes drops to 30.
                                int consumed = pending - inflater.getRemaining();
                                this.pendingBytes -= consumed;
                                reader.S(consumed);
                            }
                            if (count > 0) {
                                tail.c += count;
                                long size = sink.e;
                                inflated = count;
                                sink.e = size + inflated;
                            } else {
                                // nothing was written, so give the empty tail segment back
                                if (tail.b == tail.c) {
                                    sink.c = tail.a();
                                    y95.a(tail);
                                }
                                inflated = 0L;
                            }
                        } catch (DataFormatException formatException) {
                            throw new IOException(formatException);
                        }
                    } else {
                        inflated = 0L;
                    }
                    if (inflated > 0L) {
                        return inflated;
                    }
                    // No output while the stream is neither finished nor waiting for a dictionary
                    // means more input is needed, so the loop goes round; if reader.p() holds at
                    // that point, the data ended early.
                    if (!inflater.finished() && !inflater.needsDictionary()) {
                        if (reader.p()) {
                            throw new EOFException("source exhausted prematurely");
                        }
                        continue;
                    }
                    // Reached when the Inflater is finished or needs a dictionary.
                    return -1L;
                }
                ck.n("closed");
                return 0L;
            }
            xm3.m(u64.e(byteCount, "byteCount < 0: "));
            return 0L;
        } catch (Throwable thrown) {
            // Checked IOException and EOFException pass out unwrapped even though o declares
            // neither.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
