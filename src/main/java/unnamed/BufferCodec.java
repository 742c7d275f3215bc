/*
 * Declares indexed buffer reads and writes; range set, move and compare operations; mode, limit
 * and capacity setters; seeking; and accessors for state, snapshot and handle. Implementations
 * supply all the behaviour.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BufferCodec {
    void writeBuffer(int index, ByteBuffer buffer);

    void readBuffer(int index, ByteBuffer buffer);

    void setRange(int start, int end);

    void moveRange(int from, int to);

    int compareRange(int start, int end, int value);

    void clearBuffers();

    void flush();

    Object getBufferState();

    Object getSnapshot();

    void setMode(int mode);

    boolean isReady();

    void seekTo(long position, int flags, long timeUs);

    Object getHandle();

    void applyRegion(int x, int y, int width, int height, int flags);

    void setLimit(int limit);

    int getCount();

    void setCapacity(int capacity);

    int indexOf(int value, int fromIndex);
}
