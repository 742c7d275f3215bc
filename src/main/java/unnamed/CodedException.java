/*
 * A base runtime exception that needs a non-null error kind; a null error kind throws before the
 * field is set.
 */
package unnamed;

public abstract class CodedException extends RuntimeException {
    public final ErrorKind errorCode;

    public CodedException(ErrorKind errorCode, String message) {
        super(message);
        errorCode.getClass();
        this.errorCode = errorCode;
    }
}
