/*
 * Unchecked exception that pairs ErrorDetails with an underlying cause; getCause returns the
 * stored field, which the constructor also passes to super.
 */
package unnamed;

public final class WrappedRuntimeException extends RuntimeException {
    public final ErrorDetails error;
    public final Throwable cause;

    public WrappedRuntimeException(ErrorDetails error, Throwable cause) {
        super(cause);
        this.error = error;
        this.cause = cause;
    }

    @Override
    public final Throwable getCause() {
        return cause;
    }
}
