/*
 * An Okio-style input: read moves bytes into an okio Buffer, timeout exposes its Timeout, and
 * close comes from Closeable.
 */
package unnamed;

import java.io.Closeable;

public interface Source extends Closeable {
   long read(okio.Buffer sink, long byteCount);

   okio.Timeout timeout();
}
