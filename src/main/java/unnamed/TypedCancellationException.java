/*
 * A cancellation exception that records no stack trace when filled in, which keeps instances cheap
 * to create.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class TypedCancellationException extends CancellationException {
    public final byte variant;

    public TypedCancellationException(String s, byte b) {
        super(s);
        this.variant = b;
    }

    @Override // java.lang.Throwable
    public final Throwable fillInStackTrace() {
        // Both branches set an empty trace. The Throwable constructor calls this method before
        // variant is assigned, when variant still reads 0.
        switch (this.variant) {
            case 0:
                setStackTrace(new StackTraceElement[0]);
                break;
            default:
                setStackTrace(new StackTraceElement[0]);
                break;
        }
        return this;
    }
}
