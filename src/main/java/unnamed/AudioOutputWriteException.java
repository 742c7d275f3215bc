/*
 * Checked exception for a failed audio output write, holding its error code and whether recovery
 * is possible.
 */
package unnamed;

public final class AudioOutputWriteException extends Exception {
    public final int errorCode;
    public final boolean recoverable;

    public AudioOutputWriteException(int errorCode, boolean recoverable) {
        super(StringConcat.join("AudioOutput write failed: ", errorCode));
        this.recoverable = recoverable;
        this.errorCode = errorCode;
    }
}
