/*
 * A StreamSource that carries one Ticket, returned by getSource.
 */
package unnamed;

public final class SourceWrapper extends StreamSource {
    public final Ticket source;

    public final Ticket getSource() {
        return this.source;
    }

    public SourceWrapper(Ticket cause) {
        this.source = cause;
    }
}
