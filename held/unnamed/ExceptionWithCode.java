package unnamed;

/**
 * Passes the cause and an int code straight to OpenException.
 */
public final class ExceptionWithCode extends OpenException {
    public ExceptionWithCode(Exception cause, int code) {
        super(cause, code);
    }
}
