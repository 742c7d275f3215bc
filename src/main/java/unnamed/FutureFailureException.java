/*
 * Throwable tagged with a kind byte that never records a stack trace; the byte constructor sets a
 * fixed message.
 */
package unnamed;

public final class FutureFailureException extends Throwable {
    public final byte kind;

    public FutureFailureException(byte b) {
        super("Failure occurred while trying to finish a future.");
        this.kind = b;
    }

    /** No stack trace is ever captured for this failure. */
    @Override
    public final Throwable fillInStackTrace() {
        byte b = this.kind;
        synchronized (this) {
            switch (b) {
                case 0:
                case 1:
                    return this;
                default:
                    break;
            }
        }
        return this;
    }

    public FutureFailureException(String message) {
        super(message);
        // Failures built with a message get kind 2.
        this.kind = 2;
    }
}
