/*
 * Declares reads, skips, peeks, requests and size queries on a source, several of which take
 * another ReadableSource as a peer. It also declares float-array reads and a copy method.
 */
package unnamed;

import androidx.compose.ui.geometry.Rect;

public interface ReadableSource {
    ReadableSource copy();

    long readInto(ReadableSource source, long value);

    long skip(long value);

    Rect peekSource(ReadableSource source, boolean flag);

    long skipBytes(long value);

    long request(long value);

    boolean isExhausted();

    void readFloats(float[] values);

    void fillFloats(ReadableSource source, float[] values);

    long size();

    long peek(long value);

    long advance(long value);

    long writeTo(ReadableSource source, long value);
}
