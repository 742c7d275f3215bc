/*
 * Pairs a file with an atomic closed flag. close only sets the flag and does nothing else to the
 * file.
 */
package unnamed;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CloseableFile implements Closeable2 {
    public final File file;
    public final AtomicBoolean closed;

    public CloseableFile(File file) {
        this.file = file;
        this.closed = new AtomicBoolean(false);
    }

    @Override // unnamed.Closeable2
    public final void close() {
        this.closed.set(true);
    }
}
