/*
 * Output stream that discards all data. Its array writes still reject a null array and, in the
 * ranged form, an off and len that fall outside the array, such as off 4 with len 3 on a 5-byte
 * array.
 */
package unnamed;

import com.google.common.base.Preconditions;

import java.io.OutputStream;
import java.util.Objects;

public final class NullOutputStream extends OutputStream {
    @Override
    public final String toString() {
        return "ByteStreams.nullOutputStream()";
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bytes, int off, int len) {
        Objects.requireNonNull(bytes);
        Preconditions.checkPositionIndexes(off, off + len, bytes.length);
    }

    @Override // java.io.OutputStream
    public final void write(byte[] bytes) {
        Objects.requireNonNull(bytes);
    }

    @Override // java.io.OutputStream
    public final void write(int i) {
    }
}
