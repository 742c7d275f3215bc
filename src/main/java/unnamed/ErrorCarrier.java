/*
 * A CodedException subclass that passes an ErrorKind code and a message straight up.
 */
package unnamed;

public final class ErrorCarrier extends CodedException {
    public ErrorCarrier(ErrorKind code, String message) {
        super(code, message);
    }
}
