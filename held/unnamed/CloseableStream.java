/*
 * Pairs an id with an optional input stream and a close callback. Closing runs two steps in order:
 * it closes the stream if one is present, then always runs the callback.
 */
package unnamed;

import java.io.InputStream;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.Unit;

public final class CloseableStream implements AutoCloseable {
    public final int id;
    public final CloseCallback onClose;
    public final InputStream stream;

    @Override
    public final void close() {
        // Any Throwable from closing the stream is caught and wrapped in a Result that is then
        // dropped, so a failed close never stops the callback.
        try {
            Result.Companion companion = Result.Companion;
            InputStream inputStream = this.stream;
            Unit unit = null;
            if (inputStream != null) {
                inputStream.close();
                unit = Unit.INSTANCE;
            }
            Result.constructor_impl(unit);
        } catch (Throwable th) {
            Result.Companion companion2 = Result.Companion;
            Result.constructor_impl(ResultKt.createFailure(th));
        }
        // Runs even when the stream is null or its close threw.
        this.onClose.invoke();
    }

    public CloseableStream(int id, InputStream stream, CloseCallback onClose) {
        this.id = id;
        this.stream = stream;
        this.onClose = onClose;
    }
}
