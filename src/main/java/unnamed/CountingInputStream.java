/*
 * Base InputStream that keeps a running byte tally; subclasses feed it through count and reduce it
 * with pushedBackBytes.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class CountingInputStream extends InputStream {
    private final byte[] SINGLE = new byte[1];
    private long bytesRead = 0;
    private static final int BYTE_MASK = 255;

    public void count(long bytesRead) {
        // -1, the end-of-stream result, is ignored, so a read's return value can be passed
        // straight in.
        if (bytesRead != -1) {
            this.bytesRead += bytesRead;
        }
    }

    public void count(int read) {
        count((long) read);
    }

    public long getBytesRead() {
        return this.bytesRead;
    }

    @Deprecated
    public int getCount() {
        // Truncates to int, so tallies past Integer.MAX_VALUE wrap.
        return (int) this.bytesRead;
    }

    @Override
    public int read() throws IOException {
        if (read(this.SINGLE, 0, 1) == -1) {
            return -1;
        }
        // Masking keeps byte 0xFF as 255, so it can't be mistaken for the -1 end marker.
        return this.SINGLE[0] & BYTE_MASK;
    }

    public void pushedBackBytes(long pushedBack) {
        this.bytesRead -= pushedBack;
    }
}
